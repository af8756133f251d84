/*
 * Exposes KeyModule.provide as a Factory that is shared through one instance in InstanceHolder.
 * provide checks that the key is not null, so a null from the module fails here instead of
 * entering the key set.
 */
package com.syteza.notes.main.edit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static EditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EditViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized only when create() first runs, so the single instance is built
   * lazily and class initialization keeps that step thread-safe.
   */
  private static final class InstanceHolder {
    private static final EditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
