/*
 * Supplies RegistrationController by resolving five providers and handing the values to
 * ControllersModule.registrationController. Requests follow get → provideInstance →
 * proxyRegistrationController, and the last step rejects a null result. The AccountController
 * input comes through its own provider, so each registration build also triggers whatever that
 * provider does.
 */
package net.teldalix.did.dependencyinjection.modules;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;

public final class ControllersModule_RegistrationControllerFactory
    implements Factory<RegistrationController> {
  private final ControllersModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceRecognition> deviceRecognitionProvider;

  private final Provider<GeneralEncryptor> encryptorProvider;

  /**
   * Supplies the AccountController that the module passes into RegistrationController. It is
   * resolved again on every get.
   */
  private final Provider<AccountController> accountControllerProvider;

  private final Provider<Persistence> persistenceProvider;

  public ControllersModule_RegistrationControllerFactory(ControllersModule module,
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<Persistence> persistenceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceRecognitionProvider = deviceRecognitionProvider;
    this.encryptorProvider = encryptorProvider;
    this.accountControllerProvider = accountControllerProvider;
    this.persistenceProvider = persistenceProvider;
  }

  /**
   * There is no caching: every call re-reads all providers, and the module builds a new
   * RegistrationController with its own Tokens and Gson.
   */
  @Override
  public RegistrationController get() {
    return provideInstance(
        module,
        contextProvider,
        deviceRecognitionProvider,
        encryptorProvider,
        accountControllerProvider,
        persistenceProvider);
  }

  public static RegistrationController provideInstance(
      ControllersModule module,
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<Persistence> persistenceProvider) {
    // Providers are read in argument order, context first and persistence last. A failure in any
    // one of them stops the build before the module is called.
    return proxyRegistrationController(
        module,
        contextProvider.get(),
        deviceRecognitionProvider.get(),
        encryptorProvider.get(),
        accountControllerProvider.get(),
        persistenceProvider.get());
  }

  /**
   * A static alternative to the constructor that only keeps the providers.
   */
  public static ControllersModule_RegistrationControllerFactory create(
      ControllersModule module,
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<Persistence> persistenceProvider) {
    return new ControllersModule_RegistrationControllerFactory(
        module,
        contextProvider,
        deviceRecognitionProvider,
        encryptorProvider,
        accountControllerProvider,
        persistenceProvider);
  }

  /**
   * Can be called with plain values, bypassing providers. The module method still creates the
   * Tokens and Gson itself.
   */
  public static RegistrationController proxyRegistrationController(
      ControllersModule instance,
      Context context,
      DeviceRecognition deviceRecognition,
      GeneralEncryptor encryptor,
      AccountController accountController,
      Persistence persistence) {
    // checkNotNull raises NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(
        instance.registrationController(
            context, deviceRecognition, encryptor, accountController, persistence),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
