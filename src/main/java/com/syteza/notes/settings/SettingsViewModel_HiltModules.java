/*
 * Registers SettingsViewModel with Hilt's view model factory: BindsModule puts the instance in a
 * map keyed by the class name, and KeyModule adds that same name to a set of keys.
 */
package com.syteza.notes.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key must match the string in KeyModule exactly, or the factory cannot find this binding.
     */
    @Binds
    @IntoMap
    @StringKey("com.syteza.notes.settings.SettingsViewModel")
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.syteza.notes.settings.SettingsViewModel";
    }
  }
}
