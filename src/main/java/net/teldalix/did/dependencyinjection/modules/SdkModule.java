/*
 * Provides the SDK services from one Context fixed at construction. The chain runs Context →
 * Persistence → DeviceRecognition → GeneralEncryptor, and each factory call takes the result of
 * the one before it. The graph must therefore resolve them in that order.
 */
package net.teldalix.did.dependencyinjection.modules;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognitionFactory;
import com.cyxtera.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import dagger.Module;
import dagger.Provides;

@Module
public class SdkModule {
    /**
     * provideContext returns this field unchanged, so every Context this module hands out is this
     * one object.
     */
    private final Context context;

    public SdkModule(@NonNull Context applicationContext) {
        this.context = applicationContext;
    }

    @Provides
    public Context provideContext() { return this.context; }

    @Provides
    public Persistence providePersistence(Context context) {
        return PersistenceFactory.getNewPersistenceInstance(context);
    }

    @Provides
    public DeviceRecognition provideDeviceRecognition(Context context, Persistence persistence) {
        return DeviceRecognitionFactory.getNewDeviceRecognitionInstance(context, persistence);
    }

    @Provides
    public GeneralEncryptor provideGeneralEncryptor(Context context, DeviceRecognition deviceRecognition) {
        // Both keys are read from deviceRecognition on every call and passed straight to the
        // encryptor factory.
        String key = deviceRecognition.getDeviceFingerprintKey();
        String legacyKey = deviceRecognition.getLegacyFingerprintKey();
        return EncryptorFactory.getNewEncryptorInstance(context, key , legacyKey);
    }
}
