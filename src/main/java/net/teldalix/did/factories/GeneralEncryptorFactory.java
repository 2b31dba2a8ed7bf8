/*
 * Builds a GeneralEncryptor from a loose argument list by scanning it for a Context and a
 * DeviceRecognition, reading both fingerprint keys from the latter, and passing all three to
 * EncryptorFactory; ObjectFactory registers it for GeneralEncryptor.
 */
package net.teldalix.did.factories;

import android.content.Context;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

public class GeneralEncryptorFactory extends ObjectFactory<GeneralEncryptor> {
    @Override
    public <A> GeneralEncryptor create(A... args) {
        Context context = null;
        String key = null;
        String legacyKey = null;

        // Argument order does not matter; if several arguments match, the last one wins, and a
        // missing type leaves its values null.
        for (A arg: args) {
            if (arg instanceof  Context) {
                context = (Context) arg;
            }
            if (arg instanceof DeviceRecognition) {
                DeviceRecognition deviceRecognition = (DeviceRecognition) arg;
                key = deviceRecognition.getDeviceFingerprintKey();
                legacyKey = deviceRecognition.getLegacyFingerprintKey();
            }
        }

        return EncryptorFactory.getNewEncryptorInstance(context, key, legacyKey);
    }
}
