/*
 * Builds a SettingsViewModel with its no-argument constructor, then sets dataSync through
 * SettingsViewModel_MembersInjector from the provider.
 */
package com.syteza.notes.settings;

import com.syteza.notes.sync.cloud.IDataSync;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<IDataSync> dataSyncProvider;

  public SettingsViewModel_Factory(Provider<IDataSync> dataSyncProvider) {
    this.dataSyncProvider = dataSyncProvider;
  }

  @Override
  public SettingsViewModel get() {
    SettingsViewModel instance = newInstance();
    // Until this line runs, the lateinit dataSync is unset, so the view model must not be used
    // before get returns.
    SettingsViewModel_MembersInjector.injectDataSync(instance, dataSyncProvider.get());
    return instance;
  }

  public static SettingsViewModel_Factory create(Provider<IDataSync> dataSyncProvider) {
    return new SettingsViewModel_Factory(dataSyncProvider);
  }

  /**
   * Skips injection; the result has no dataSync until one is assigned.
   */
  public static SettingsViewModel newInstance() {
    return new SettingsViewModel();
  }
}
