/*
 * Dagger-generated implementation of ControllersComponent that holds one SdkComponent and
 * delegates every getter to it, wrapping each result in a null check. It creates nothing itself,
 * so the delegate's instance policy carries through unchanged. Builder.sdkComponent must be called
 * before build.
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

public final class DaggerControllersComponent implements ControllersComponent {
    /**
     * Set once from the builder and never reassigned; it is the sole source for all seven getters.
     */
    private SdkComponent sdkComponent;

    /**
     * The constructor is private, so instances come only through Builder.build.
     */
    private DaggerControllersComponent(DaggerControllersComponent.Builder builder) {
        this.initialize(builder);
    }

    public static DaggerControllersComponent.Builder builder() {
        return new DaggerControllersComponent.Builder();
    }

    private void initialize(final DaggerControllersComponent.Builder builder) {
        this.sdkComponent = builder.sdkComponent;
    }

    public Context getContext() {
        // A null from the delegate becomes a NullPointerException carrying this message, so
        // callers never receive null from these getters.
        return Preconditions.checkNotNull(this.sdkComponent.getContext(), "Cannot return null from a non-@Nullable component method");
    }

    public GeneralEncryptor buildGeneralEncryptor() {
        return Preconditions.checkNotNull(this.sdkComponent.buildGeneralEncryptor(), "Cannot return null from a non-@Nullable component method");
    }

    public DeviceRecognition buildDeviceRecognition() {
        return Preconditions.checkNotNull(this.sdkComponent.buildDeviceRecognition(), "Cannot return null from a non-@Nullable component method");
    }

    public Persistence buildPersistence() {
        return Preconditions.checkNotNull(this.sdkComponent.buildPersistence(), "Cannot return null from a non-@Nullable component method");
    }

    public AccountController buildAccountController() {
        return Preconditions.checkNotNull(this.sdkComponent.buildAccountController(), "Cannot return null from a non-@Nullable component method");
    }

    public CommonController buildCommonController() {
        return Preconditions.checkNotNull(this.sdkComponent.buildCommonController(), "Cannot return null from a non-@Nullable component method");
    }

    public RegistrationController buildRegistrationController() {
        return Preconditions.checkNotNull(this.sdkComponent.buildRegistrationController(), "Cannot return null from a non-@Nullable component method");
    }

    public static final class Builder {
        private SdkComponent sdkComponent;

        private Builder() {
        }

        public ControllersComponent build() {
            // Unlike the ControllersModule in the SdkComponent builder, this dependency has no
            // default, so a missing SdkComponent fails here with IllegalStateException.
            if (this.sdkComponent == null) {
                throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
            } else {
                return new DaggerControllersComponent(this);
            }
        }

        public DaggerControllersComponent.Builder sdkComponent(SdkComponent sdkComponent) {
            // Passing null throws at this call, so the null check in build only catches the case
            // where this setter was never called.
            this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
            return this;
        }
    }
}
