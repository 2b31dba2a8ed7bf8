/*
 * Each call makes a new EncryptHelper bound to the context and returns it through the
 * GeneralEncryptor interface.
 */
package com.cyxtera.did.sdk.encryptor.legacy.api;

import android.content.Context;

import net.teldalix.did.application.EncryptHelper;

/**
 * Builds the GeneralEncryptor. EncryptHelper reads the fingerprint keys from device recognition
 * itself, so the keys given here are the same ones it uses.
 */
public class EncryptorFactory {

    private EncryptorFactory() {
    }

    public static GeneralEncryptor getNewEncryptorInstance(Context context, String key, String legacyKey) {
        return new EncryptHelper(context);
    }
}
