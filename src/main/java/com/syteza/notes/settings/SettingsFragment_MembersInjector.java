/*
 * Assigns SettingsFragment's iAccount, iDataSync and iCloudService fields from three providers.
 * create and the constructor build the same injector. Each static inject method sets one field and
 * can be used directly to assign a value already obtained, for example in a test.
 */
package com.syteza.notes.settings;

import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<IAccount> iAccountProvider;

  private final Provider<IDataSync> iDataSyncProvider;

  private final Provider<ICloudService> iCloudServiceProvider;

  public SettingsFragment_MembersInjector(Provider<IAccount> iAccountProvider, Provider<IDataSync> iDataSyncProvider, Provider<ICloudService> iCloudServiceProvider) {
    this.iAccountProvider = iAccountProvider;
    this.iDataSyncProvider = iDataSyncProvider;
    this.iCloudServiceProvider = iCloudServiceProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<IAccount> iAccountProvider, Provider<IDataSync> iDataSyncProvider, Provider<ICloudService> iCloudServiceProvider) {
    return new SettingsFragment_MembersInjector(iAccountProvider, iDataSyncProvider, iCloudServiceProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Fields are set in this order, with a fresh get() from each provider on every injection; a
    // provider that throws leaves the later fields unset.
    injectIAccount(instance, iAccountProvider.get());
    injectIDataSync(instance, iDataSyncProvider.get());
    injectICloudService(instance, iCloudServiceProvider.get());
  }

  // A plain field write, so the field needs at least package visibility in SettingsFragment.
  public static void injectIAccount(SettingsFragment instance, IAccount iAccount) {
    instance.iAccount = iAccount;
  }

  public static void injectIDataSync(SettingsFragment instance, IDataSync iDataSync) {
    instance.iDataSync = iDataSync;
  }

  public static void injectICloudService(SettingsFragment instance, ICloudService iCloudService) {
    instance.iCloudService = iCloudService;
  }
}
