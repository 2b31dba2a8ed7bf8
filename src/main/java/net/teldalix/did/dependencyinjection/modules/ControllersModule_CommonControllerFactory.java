/*
 * Supplies CommonController to the injection graph, keeping a Provider for each of the six values
 * ControllersModule.commonController needs. A request goes to get, then to provideInstance, which
 * resolves every provider, then to proxyCommonController, which calls the module and rejects a
 * null result. AccountController and RegistrationController arrive through providers, so building
 * a CommonController also runs whatever those providers do, which may include building new
 * controllers.
 */
package net.teldalix.did.dependencyinjection.modules;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.teldalix.did.common.CommonController;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;

public final class ControllersModule_CommonControllerFactory
    implements Factory<CommonController> {
  private final ControllersModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Persistence> persistenceProvider;

  /**
   * Resolved on every request. The module passes the result both to CommonController and to the
   * feature controllers it creates inside commonController.
   */
  private final Provider<AccountController> accountControllerProvider;

  private final Provider<GeneralEncryptor> encryptorProvider;

  private final Provider<DeviceRecognition> deviceRecognitionProvider;

  /**
   * The module also hands the RegistrationController obtained here to the PushManager it builds.
   */
  private final Provider<RegistrationController> registrationControllerProvider;

  public ControllersModule_CommonControllerFactory(ControllersModule module,
      Provider<Context> contextProvider, Provider<Persistence> persistenceProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<RegistrationController> registrationControllerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.persistenceProvider = persistenceProvider;
    this.accountControllerProvider = accountControllerProvider;
    this.encryptorProvider = encryptorProvider;
    this.deviceRecognitionProvider = deviceRecognitionProvider;
    this.registrationControllerProvider = registrationControllerProvider;
  }

  /**
   * Each call resolves all six providers, and the module builds a new set of feature controllers
   * with new. Nothing is cached at this level.
   */
  @Override
  public CommonController get() {
    return provideInstance(
        module,
        contextProvider,
        persistenceProvider,
        accountControllerProvider,
        encryptorProvider,
        deviceRecognitionProvider,
        registrationControllerProvider);
  }

  public static CommonController provideInstance(
      ControllersModule module,
      Provider<Context> contextProvider,
      Provider<Persistence> persistenceProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<RegistrationController> registrationControllerProvider) {
    // Arguments are resolved in the listed order, so persistence is requested before
    // accountController. Any provider that throws aborts the build before the module runs.
    return proxyCommonController(
        module,
        contextProvider.get(),
        persistenceProvider.get(),
        accountControllerProvider.get(),
        encryptorProvider.get(),
        deviceRecognitionProvider.get(),
        registrationControllerProvider.get());
  }

  /**
   * Stores the providers without resolving them, so no controller is built until get is called.
   */
  public static ControllersModule_CommonControllerFactory create(
      ControllersModule module,
      Provider<Context> contextProvider,
      Provider<Persistence> persistenceProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<RegistrationController> registrationControllerProvider) {
    return new ControllersModule_CommonControllerFactory(
        module,
        contextProvider,
        persistenceProvider,
        accountControllerProvider,
        encryptorProvider,
        deviceRecognitionProvider,
        registrationControllerProvider);
  }

  /**
   * Can be called directly with values already resolved when no providers are involved.
   */
  public static CommonController proxyCommonController(
      ControllersModule instance,
      Context context,
      Persistence persistence,
      AccountController accountController,
      GeneralEncryptor encryptor,
      DeviceRecognition deviceRecognition,
      RegistrationController registrationController) {
    // Turns a null from commonController into a NullPointerException carrying this message, so get
    // never returns null.
    return Preconditions.checkNotNull(
        instance.commonController(
            context,
            persistence,
            accountController,
            encryptor,
            deviceRecognition,
            registrationController),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
