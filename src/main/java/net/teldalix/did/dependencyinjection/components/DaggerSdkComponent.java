/*
 * Dagger-generated implementation of SdkComponent that builds each object on demand from SdkModule
 * and ControllersModule provider methods. No instance is cached, so every getter rebuilds its
 * whole dependency chain: Persistence at the bottom, DeviceRecognition on Persistence,
 * GeneralEncryptor on DeviceRecognition, and the controllers on those. The context is fetched from
 * the module each time it is needed.
 */
package net.teldalix.did.dependencyinjection.components;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import dagger.internal.Preconditions;

import net.teldalix.did.common.CommonController;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.dependencyinjection.modules.ControllersModule;
import net.teldalix.did.dependencyinjection.modules.ControllersModule_AccountControllerFactory;
import net.teldalix.did.dependencyinjection.modules.ControllersModule_CommonControllerFactory;
import net.teldalix.did.dependencyinjection.modules.ControllersModule_RegistrationControllerFactory;
import net.teldalix.did.dependencyinjection.modules.SdkModule;
import net.teldalix.did.dependencyinjection.modules.SdkModule_ProvideContextFactory;
import net.teldalix.did.dependencyinjection.modules.SdkModule_ProvideDeviceRecognitionFactory;
import net.teldalix.did.dependencyinjection.modules.SdkModule_ProvideGeneralEncryptorFactory;
import net.teldalix.did.dependencyinjection.modules.SdkModule_ProvidePersistenceFactory;

public final class DaggerSdkComponent implements SdkComponent {
    /**
     * Both modules are copied from the builder once and act as the receivers of every provider
     * call.
     */
    private SdkModule sdkModule;
    private ControllersModule controllersModule;

    private DaggerSdkComponent(DaggerSdkComponent.Builder builder) {
        this.initialize(builder);
    }

    public static DaggerSdkComponent.Builder builder() {
        return new DaggerSdkComponent.Builder();
    }

    private void initialize(final DaggerSdkComponent.Builder builder) {
        this.sdkModule = builder.sdkModule;
        this.controllersModule = builder.controllersModule;
    }

    public Context getContext() {
        return SdkModule_ProvideContextFactory.proxyProvideContext(this.sdkModule);
    }

    public GeneralEncryptor buildGeneralEncryptor() {
        // Needs a DeviceRecognition, which in turn builds a Persistence, so one call reaches the
        // persistence, device recognition and encryptor providers once each.
        return SdkModule_ProvideGeneralEncryptorFactory.proxyProvideGeneralEncryptor(this.sdkModule, SdkModule_ProvideContextFactory.proxyProvideContext(this.sdkModule), this.buildDeviceRecognition());
    }

    public DeviceRecognition buildDeviceRecognition() {
        return SdkModule_ProvideDeviceRecognitionFactory.proxyProvideDeviceRecognition(this.sdkModule, SdkModule_ProvideContextFactory.proxyProvideContext(this.sdkModule), this.buildPersistence());
    }

    public Persistence buildPersistence() {
        return SdkModule_ProvidePersistenceFactory.proxyProvidePersistence(this.sdkModule, SdkModule_ProvideContextFactory.proxyProvideContext(this.sdkModule));
    }

    public RegistrationController buildRegistrationController() {
        // Arguments are built left to right, as Java evaluates them. The account controller among
        // them brings its own encryptor, persistence and device recognition, made by separate
        // provider calls from the ones passed alongside it.
        return ControllersModule_RegistrationControllerFactory.proxyRegistrationController(this.controllersModule, SdkModule_ProvideContextFactory.proxyProvideContext(this.sdkModule), this.buildDeviceRecognition(), this.buildGeneralEncryptor(), this.buildAccountController(), this.buildPersistence());
    }

    public CommonController buildCommonController() {
        // Combines every other getter, including buildRegistrationController, which builds another
        // account controller, so this one call invokes the account controller provider twice.
        return ControllersModule_CommonControllerFactory.proxyCommonController(this.controllersModule, SdkModule_ProvideContextFactory.proxyProvideContext(this.sdkModule), this.buildPersistence(), this.buildAccountController(), this.buildGeneralEncryptor(), this.buildDeviceRecognition(), this.buildRegistrationController());
    }

    public AccountController buildAccountController() {
        // Worked count: the encryptor argument builds a DeviceRecognition and a Persistence,
        // buildPersistence adds one Persistence, and buildDeviceRecognition adds one more of each.
        // A single call therefore invokes the persistence provider three times and the device
        // recognition provider twice.
        return ControllersModule_AccountControllerFactory.proxyAccountController(this.controllersModule, SdkModule_ProvideContextFactory.proxyProvideContext(this.sdkModule), this.buildGeneralEncryptor(), this.buildPersistence(), this.buildDeviceRecognition());
    }

    public static final class Builder {
        private SdkModule sdkModule;
        private ControllersModule controllersModule;

        private Builder() {
        }

        public SdkComponent build() {
            // The SdkModule is mandatory because it carries the context; a missing
            // ControllersModule is replaced by a new default one.
            if (this.sdkModule == null) {
                throw new IllegalStateException(SdkModule.class.getCanonicalName() + " must be set");
            } else {
                if (this.controllersModule == null) {
                    this.controllersModule = new ControllersModule();
                }

                return new DaggerSdkComponent(this);
            }
        }

        public DaggerSdkComponent.Builder sdkModule(SdkModule sdkModule) {
            this.sdkModule = Preconditions.checkNotNull(sdkModule);
            return this;
        }

        public DaggerSdkComponent.Builder controllersModule(ControllersModule controllersModule) {
            this.controllersModule = Preconditions.checkNotNull(controllersModule);
            return this;
        }
    }
}
