/*
 * Exposes KeyModule.provide as a Factory through one shared instance kept in InstanceHolder.
 * provide fails fast if the module ever returns a null key.
 */
package com.syteza.notes.main.memo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MemoAppDataViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MemoAppDataViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MemoAppDataViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder is initialized only when create() first runs, so the shared instance is built
   * lazily and class initialization keeps that thread-safe.
   */
  private static final class InstanceHolder {
    private static final MemoAppDataViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemoAppDataViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
