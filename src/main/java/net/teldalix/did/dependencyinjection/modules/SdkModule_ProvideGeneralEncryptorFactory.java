/*
 * Supplies GeneralEncryptor by resolving a Context provider and a DeviceRecognition provider and
 * passing both to SdkModule.provideGeneralEncryptor. That method reads the device keys from the
 * DeviceRecognition it receives. Requests follow get → provideInstance →
 * proxyProvideGeneralEncryptor, and the last step rejects null.
 */
package net.teldalix.did.dependencyinjection.modules;

import android.content.Context;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SdkModule_ProvideGeneralEncryptorFactory
    implements Factory<GeneralEncryptor> {
  private final SdkModule module;

  private final Provider<Context> contextProvider;

  /**
   * Resolved again on each get, so the keys come from whichever DeviceRecognition this provider
   * returns at that moment.
   */
  private final Provider<DeviceRecognition> deviceRecognitionProvider;

  public SdkModule_ProvideGeneralEncryptorFactory(SdkModule module,
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceRecognitionProvider = deviceRecognitionProvider;
  }

  /**
   * Nothing is cached: each call resolves both providers and asks the module for a
   * GeneralEncryptor again.
   */
  @Override
  public GeneralEncryptor get() {
    return provideInstance(module, contextProvider, deviceRecognitionProvider);
  }

  public static GeneralEncryptor provideInstance(SdkModule module,
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider) {
    return proxyProvideGeneralEncryptor(module, contextProvider.get(), deviceRecognitionProvider.get());
  }

  public static SdkModule_ProvideGeneralEncryptorFactory create(SdkModule module,
      Provider<Context> contextProvider,
      Provider<DeviceRecognition> deviceRecognitionProvider) {
    return new SdkModule_ProvideGeneralEncryptorFactory(
        module, contextProvider, deviceRecognitionProvider);
  }

  public static GeneralEncryptor proxyProvideGeneralEncryptor(SdkModule instance,
      Context context, DeviceRecognition deviceRecognition) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideGeneralEncryptor(context, deviceRecognition),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
