/*
 * Dagger factory for the String that ShareViewModel_HiltModules.KeyModule provides. get and
 * provide both call the module method and reject a null result. create hands out one shared
 * instance, built lazily by the holder class.
 */
package com.syteza.notes.main.ui.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ShareViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ShareViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ShareViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ShareViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShareViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
