/*
 * Supplies DeviceRecognition by resolving a Context provider and a Persistence provider and
 * passing both to SdkModule.provideDeviceRecognition. Calls flow get → provideInstance →
 * proxyProvideDeviceRecognition, and the last step turns a null into a NullPointerException.
 */
package net.teldalix.did.dependencyinjection.modules;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SdkModule_ProvideDeviceRecognitionFactory
    implements Factory<DeviceRecognition> {
  private final SdkModule module;

  private final Provider<Context> contextProvider;

  /**
   * Resolved on every get, so each DeviceRecognition is built against whatever Persistence this
   * provider returns at that moment.
   */
  private final Provider<Persistence> persistenceProvider;

  public SdkModule_ProvideDeviceRecognitionFactory(SdkModule module,
      Provider<Context> contextProvider, Provider<Persistence> persistenceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public DeviceRecognition get() {
    return provideInstance(module, contextProvider, persistenceProvider);
  }

  public static DeviceRecognition provideInstance(SdkModule module,
      Provider<Context> contextProvider, Provider<Persistence> persistenceProvider) {
    // Context is resolved before Persistence because arguments are evaluated in order.
    return proxyProvideDeviceRecognition(module, contextProvider.get(), persistenceProvider.get());
  }

  public static SdkModule_ProvideDeviceRecognitionFactory create(SdkModule module,
      Provider<Context> contextProvider, Provider<Persistence> persistenceProvider) {
    return new SdkModule_ProvideDeviceRecognitionFactory(
        module, contextProvider, persistenceProvider);
  }

  public static DeviceRecognition proxyProvideDeviceRecognition(
      SdkModule instance, Context context, Persistence persistence) {
    // checkNotNull throws with this message if the module returns null, so get never returns null.
    return Preconditions.checkNotNull(
        instance.provideDeviceRecognition(context, persistence),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
