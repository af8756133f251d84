/*
 * Gives a SettingsViewModel its IDataSync after construction. injectMembers takes one value from
 * the stored provider on each call and passes it to the static setter, which writes the
 * viewmodel's dataSync field directly.
 */
package com.syteza.notes.settings;

import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsViewModel_MembersInjector implements MembersInjector<SettingsViewModel> {
  private final Provider<IDataSync> dataSyncProvider;

  public SettingsViewModel_MembersInjector(Provider<IDataSync> dataSyncProvider) {
    this.dataSyncProvider = dataSyncProvider;
  }

  public static MembersInjector<SettingsViewModel> create(Provider<IDataSync> dataSyncProvider) {
    return new SettingsViewModel_MembersInjector(dataSyncProvider);
  }

  @Override
  public void injectMembers(SettingsViewModel instance) {
    injectDataSync(instance, dataSyncProvider.get());
  }

  /**
   * The field is set by direct assignment, so dataSync must be visible inside this package.
   */
  public static void injectDataSync(SettingsViewModel instance, IDataSync dataSync) {
    instance.dataSync = dataSync;
  }
}
