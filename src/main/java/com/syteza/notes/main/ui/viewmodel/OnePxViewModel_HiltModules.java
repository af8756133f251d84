/*
 * Registers OnePxViewModel with Hilt: BindsModule adds the view model to a map of ViewModel keyed
 * by its fully qualified class name, and KeyModule adds that same name to a set of strings.
 */
package com.syteza.notes.main.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OnePxViewModel_HiltModules {
  private OnePxViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.syteza.notes.main.ui.viewmodel.OnePxViewModel")
    public abstract ViewModel binds(OnePxViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string equals the StringKey on binds, so moving or renaming the class means editing
      // both.
      return "com.syteza.notes.main.ui.viewmodel.OnePxViewModel";
    }
  }
}
