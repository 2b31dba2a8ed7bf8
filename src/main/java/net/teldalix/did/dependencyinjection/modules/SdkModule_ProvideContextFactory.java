/*
 * Dagger factory: get and provideInstance both go to proxyProvideContext, which asks the module
 * for its Context. Because provideContext is not marked nullable, Dagger's Preconditions throws a
 * NullPointerException with the given message if it returns null. create only wraps a module in a
 * new factory.
 */
package net.teldalix.did.dependencyinjection.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for the module's Context.
 */
public final class SdkModule_ProvideContextFactory implements Factory<Context> {
  private final SdkModule module;

  public SdkModule_ProvideContextFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideInstance(module);
  }

  public static Context provideInstance(SdkModule module) {
    return proxyProvideContext(module);
  }

  public static SdkModule_ProvideContextFactory create(SdkModule module) {
    return new SdkModule_ProvideContextFactory(module);
  }

  public static Context proxyProvideContext(SdkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
