/*
 * Called at most once per facade call, just before an empty code is returned.
 */
package com.cyxtera.did.sdk.tokens.challenge.otp.api;

/**
 * Told when the challenge question given by the app cannot be used.
 */
public interface OnClientArgumentsErrors {

    void onInvalidClientArguments(String errorMessage);
}
