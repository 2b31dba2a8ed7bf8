/*
 * Supplies AccountController to the injection graph. It holds one Provider per input and, on each
 * request, pulls values from them and passes them to ControllersModule.accountController. A
 * request runs get → provideInstance → proxyAccountController. The static methods let a caller
 * skip the factory object and pass providers or plain values directly. A null result from the
 * module is turned into a NullPointerException with a fixed message.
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

public final class ControllersModule_AccountControllerFactory implements Factory<AccountController> {
  private final ControllersModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GeneralEncryptor> encryptorProvider;

  private final Provider<Persistence> persistenceProvider;

  private final Provider<DeviceRecognition> deviceRecognitionProvider;

  public ControllersModule_AccountControllerFactory(ControllersModule module,
      Provider<Context> contextProvider, Provider<GeneralEncryptor> encryptorProvider,
      Provider<Persistence> persistenceProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.encryptorProvider = encryptorProvider;
    this.persistenceProvider = persistenceProvider;
    this.deviceRecognitionProvider = deviceRecognitionProvider;
  }

  /**
   * Nothing is cached here: every call reads all four providers again and calls the module again,
   * so repeated calls can yield distinct AccountController objects.
   */
  @Override
  public AccountController get() {
    return provideInstance(
        module, contextProvider, encryptorProvider, persistenceProvider, deviceRecognitionProvider);
  }

  public static AccountController provideInstance(
      ControllersModule module,
      Provider<Context> contextProvider,
      Provider<GeneralEncryptor> encryptorProvider,
      Provider<Persistence> persistenceProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider) {
    // Java evaluates arguments left to right, so the providers are read in order with context
    // first. A provider that throws stops the build before the module is called.
    return proxyAccountController(module, contextProvider.get(), encryptorProvider.get(),
        persistenceProvider.get(), deviceRecognitionProvider.get());
  }

  /**
   * A static alternative to the constructor that only stores the providers and resolves none of
   * them.
   */
  public static ControllersModule_AccountControllerFactory create(ControllersModule module,
      Provider<Context> contextProvider, Provider<GeneralEncryptor> encryptorProvider,
      Provider<Persistence> persistenceProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider) {
    return new ControllersModule_AccountControllerFactory(module, contextProvider, encryptorProvider,
        persistenceProvider, deviceRecognitionProvider);
  }

  public static AccountController proxyAccountController(ControllersModule instance,
      Context context, GeneralEncryptor encryptor, Persistence persistence,
      DeviceRecognition deviceRecognition) {
    // Preconditions.checkNotNull throws NullPointerException with this message if the module
    // returns null, so callers of get never receive null.
    return Preconditions.checkNotNull(
        instance.accountController(context, encryptor, persistence, deviceRecognition),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
