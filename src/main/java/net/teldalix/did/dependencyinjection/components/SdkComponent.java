/*
 * Declares the Dagger component over SdkModule and ControllersModule, exposing the context, the
 * persistence, device recognition and encryptor services, and three controllers.
 * DaggerSdkComponent implements it and rebuilds each object per call; ControllersComponent extends
 * it and delegates these same getters.
 */
package net.teldalix.did.dependencyinjection.components;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import dagger.Component;

import net.teldalix.did.common.CommonController;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.dependencyinjection.modules.ControllersModule;
import net.teldalix.did.dependencyinjection.modules.SdkModule;

@Component(modules = {SdkModule.class, ControllersModule.class})
public interface SdkComponent {

    Context getContext();

    GeneralEncryptor buildGeneralEncryptor();

    DeviceRecognition buildDeviceRecognition();

    Persistence buildPersistence();

    // Building a registration controller also builds an account controller, as DaggerSdkComponent
    // shows.
    RegistrationController buildRegistrationController();

    CommonController buildCommonController();

    AccountController buildAccountController();

}
