/*
 * Registers MemoAppDataViewModel with Hilt's ViewModel factory. BindsModule keys the ViewModel by
 * its class name in a map, and KeyModule adds the same name to the key set; both strings must stay
 * equal.
 */
package com.syteza.notes.main.memo;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MemoAppDataViewModel_HiltModules {
  private MemoAppDataViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.syteza.notes.main.memo.MemoAppDataViewModel")
    public abstract ViewModel binds(MemoAppDataViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.syteza.notes.main.memo.MemoAppDataViewModel";
    }
  }
}
