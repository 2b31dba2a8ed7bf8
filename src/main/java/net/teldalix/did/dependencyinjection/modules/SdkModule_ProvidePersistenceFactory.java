/*
 * Supplies Persistence by resolving the Context provider and passing the result to
 * SdkModule.providePersistence. The path is get → provideInstance → proxyProvidePersistence, and a
 * null result is rejected at the end.
 */
package net.teldalix.did.dependencyinjection.modules;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SdkModule_ProvidePersistenceFactory
    implements Factory<Persistence> {
  private final SdkModule module;

  private final Provider<Context> contextProvider;

  public SdkModule_ProvidePersistenceFactory(SdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call resolves the Context again and asks the module for a Persistence; nothing is kept
   * between calls.
   */
  @Override
  public Persistence get() {
    return provideInstance(module, contextProvider);
  }

  public static Persistence provideInstance(SdkModule module,
      Provider<Context> contextProvider) {
    return proxyProvidePersistence(module, contextProvider.get());
  }

  public static SdkModule_ProvidePersistenceFactory create(SdkModule module,
      Provider<Context> contextProvider) {
    return new SdkModule_ProvidePersistenceFactory(module, contextProvider);
  }

  public static Persistence proxyProvidePersistence(SdkModule instance, Context context) {
    // checkNotNull throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(
        instance.providePersistence(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
