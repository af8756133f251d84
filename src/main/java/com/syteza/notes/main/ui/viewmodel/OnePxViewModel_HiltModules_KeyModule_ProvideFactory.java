/*
 * Exposes KeyModule.provide as a Dagger Factory of String, and create returns one shared instance
 * that InstanceHolder builds the first time it is used.
 */
package com.syteza.notes.main.ui.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OnePxViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static OnePxViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if provide returns null, which keeps null out of the key
    // set.
    return Preconditions.checkNotNullFromProvides(OnePxViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final OnePxViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnePxViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
