/*
 * Builds CommonController instances for Dagger by holding one Provider for each of the eleven
 * constructor dependencies. The constructor and create() only store providers. Each get() call
 * goes through provideInstance, which asks every provider for a value and passes the results to a
 * new CommonController. newCommonController skips providers entirely and takes instances that are
 * already resolved.
 */
package net.teldalix.did.common;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.inbox.TransactionInboxAPI;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.compatibility.PushManager;

public final class CommonController_Factory implements Factory<CommonController> {
  /**
   * Each provider field is resolved only when get() or provideInstance runs, not when the factory
   * is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Persistence> persistenceProvider;

  private final Provider<AccountController> accountControllerProvider;

  private final Provider<FaceAuthenticationController> faceAuthenticationControllerProvider;

  private final Provider<TransactionInboxAPI> transactionInboxAPIProvider;

  private final Provider<PushAuthController> pushAuthControllerProvider;

  private final Provider<RegistrationController> registrationControllerProvider;

  private final Provider<PushManager> pushManagerProvider;

  private final Provider<DeviceRecognition> deviceRecognitionProvider;

  private final Provider<GeneralEncryptor> encryptorProvider;

  private final Provider<Tokens> tokensProvider;

  /**
   * Only assigns fields. No provider is invoked here, so building the factory creates none of the
   * controller's dependencies.
   */
  public CommonController_Factory(Provider<Context> contextProvider,
      Provider<Persistence> persistenceProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<FaceAuthenticationController> faceAuthenticationControllerProvider,
      Provider<TransactionInboxAPI> transactionInboxAPIProvider,
      Provider<PushAuthController> pushAuthControllerProvider,
      Provider<RegistrationController> registrationControllerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider, Provider<Tokens> tokensProvider) {
    this.contextProvider = contextProvider;
    this.persistenceProvider = persistenceProvider;
    this.accountControllerProvider = accountControllerProvider;
    this.faceAuthenticationControllerProvider = faceAuthenticationControllerProvider;
    this.transactionInboxAPIProvider = transactionInboxAPIProvider;
    this.pushAuthControllerProvider = pushAuthControllerProvider;
    this.registrationControllerProvider = registrationControllerProvider;
    this.pushManagerProvider = pushManagerProvider;
    this.deviceRecognitionProvider = deviceRecognitionProvider;
    this.encryptorProvider = encryptorProvider;
    this.tokensProvider = tokensProvider;
  }

  @Override
  public CommonController get() {
    // Every call builds a fresh CommonController, because provideInstance always uses new. Any
    // reuse of one instance has to come from whatever wraps this factory, not from here.
    return provideInstance(contextProvider, persistenceProvider, accountControllerProvider, faceAuthenticationControllerProvider, transactionInboxAPIProvider, pushAuthControllerProvider, registrationControllerProvider, pushManagerProvider, deviceRecognitionProvider, encryptorProvider, tokensProvider);
  }

  public static CommonController provideInstance(Provider<Context> contextProvider,
      Provider<Persistence> persistenceProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<FaceAuthenticationController> faceAuthenticationControllerProvider,
      Provider<TransactionInboxAPI> transactionInboxAPIProvider,
      Provider<PushAuthController> pushAuthControllerProvider,
      Provider<RegistrationController> registrationControllerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider, Provider<Tokens> tokensProvider) {
    // The arguments must stay in the same order as CommonController's constructor parameters. Java
    // evaluates them left to right, so contextProvider is resolved first and tokensProvider last.
    // If one provider throws, the providers after it are not called and no controller is built.
    return new CommonController(contextProvider.get(), persistenceProvider.get(), accountControllerProvider.get(), faceAuthenticationControllerProvider.get(), transactionInboxAPIProvider.get(), pushAuthControllerProvider.get(), registrationControllerProvider.get(), pushManagerProvider.get(), deviceRecognitionProvider.get(), encryptorProvider.get(), tokensProvider.get());
  }

  /**
   * Static entry point with the same effect as the constructor; it returns a factory holding the
   * given providers unchanged.
   */
  public static CommonController_Factory create(Provider<Context> contextProvider,
      Provider<Persistence> persistenceProvider,
      Provider<AccountController> accountControllerProvider,
      Provider<FaceAuthenticationController> faceAuthenticationControllerProvider,
      Provider<TransactionInboxAPI> transactionInboxAPIProvider,
      Provider<PushAuthController> pushAuthControllerProvider,
      Provider<RegistrationController> registrationControllerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider,
      Provider<GeneralEncryptor> encryptorProvider, Provider<Tokens> tokensProvider) {
    return new CommonController_Factory(contextProvider, persistenceProvider, accountControllerProvider, faceAuthenticationControllerProvider, transactionInboxAPIProvider, pushAuthControllerProvider, registrationControllerProvider, pushManagerProvider, deviceRecognitionProvider, encryptorProvider, tokensProvider);
  }

  /**
   * Builds a controller directly from resolved instances without touching any Provider, so callers
   * must supply all eleven objects themselves.
   */
  public static CommonController newCommonController(Context context, Persistence persistence,
      AccountController accountController,
      FaceAuthenticationController faceAuthenticationController,
      TransactionInboxAPI transactionInboxAPI, PushAuthController pushAuthController,
      RegistrationController registrationController, PushManager pushManager,
      DeviceRecognition deviceRecognition, GeneralEncryptor encryptor, Tokens tokens) {
    return new CommonController(context, persistence, accountController, faceAuthenticationController, transactionInboxAPI, pushAuthController, registrationController, pushManager, deviceRecognition, encryptor, tokens);
  }
}
