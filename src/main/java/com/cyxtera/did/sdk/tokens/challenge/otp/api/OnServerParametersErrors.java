/*
 * Checked before the question, so this one is told when both inputs are bad.
 */
package com.cyxtera.did.sdk.tokens.challenge.otp.api;

/**
 * Told when the token parameters the server gave the account (seed, time step, size) cannot be
 * used.
 */
public interface OnServerParametersErrors {

    void onInvalidServerParameters(String errorMessage);
}
