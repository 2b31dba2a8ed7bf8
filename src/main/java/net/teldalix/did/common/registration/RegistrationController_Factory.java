/*
 * Builds RegistrationController objects for Dagger from seven providers: context, device
 * recognition, encryptor, account controller, persistence, tokens and Gson. get() and
 * provideInstance resolve every provider at call time and pass the results to the constructor in a
 * fixed order. create wraps providers in a factory, while newRegistrationController takes ready
 * instances.
 */
package net.teldalix.did.common.registration;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.teldalix.did.common.account.AccountController;

public final class RegistrationController_Factory implements Factory<RegistrationController> {
  /**
   * Providers are stored rather than resolved, so each dependency is looked up only when get()
   * runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DeviceRecognition> deviceRecognitionProvider;

  private final Provider<GeneralEncryptor> encryptorProvider;

  private final Provider<AccountController> accountControllerProvider;

  private final Provider<Persistence> persistenceProvider;

  private final Provider<Tokens> tokensProvider;

  private final Provider<Gson> gsonProvider;

  public RegistrationController_Factory(
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<Persistence> persistenceProvider,
      Provider<Tokens> tokensProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.deviceRecognitionProvider = deviceRecognitionProvider;
    this.encryptorProvider = encryptorProvider;
    this.accountControllerProvider = accountControllerProvider;
    this.persistenceProvider = persistenceProvider;
    this.tokensProvider = tokensProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Each call resolves all seven providers and constructs a new controller; this class keeps no
   * instance, so any sharing depends on what the providers return.
   */
  @Override
  public RegistrationController get() {
    return provideInstance(
        contextProvider,
        deviceRecognitionProvider,
        encryptorProvider,
        accountControllerProvider,
        persistenceProvider,
        tokensProvider,
        gsonProvider);
  }

  /**
   * Static, so callers holding providers can build a controller without a factory object; the
   * order must match the RegistrationController constructor: context, device recognition,
   * encryptor, account controller, persistence, tokens, Gson.
   */
  public static RegistrationController provideInstance(
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<Persistence> persistenceProvider,
      Provider<Tokens> tokensProvider,
      Provider<Gson> gsonProvider) {
    return new RegistrationController(
        contextProvider.get(),
        deviceRecognitionProvider.get(),
        encryptorProvider.get(),
        accountControllerProvider.get(),
        persistenceProvider.get(),
        tokensProvider.get(),
        gsonProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() is called on the returned factory.
   */
  public static RegistrationController_Factory create(
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<Persistence> persistenceProvider,
      Provider<Tokens> tokensProvider,
      Provider<Gson> gsonProvider) {
    return new RegistrationController_Factory(
        contextProvider,
        deviceRecognitionProvider,
        encryptorProvider,
        accountControllerProvider,
        persistenceProvider,
        tokensProvider,
        gsonProvider);
  }

  /**
   * Skips the providers and passes the given instances straight to the constructor, in the same
   * order as provideInstance.
   */
  public static RegistrationController newRegistrationController(
      Context context,
      DeviceRecognition deviceRecognition,
      GeneralEncryptor encryptor,
      AccountController accountController,
      Persistence persistence,
      Tokens tokens,
      Gson gson) {
    return new RegistrationController(
        context, deviceRecognition, encryptor, accountController, persistence, tokens, gson);
  }
}
