/*
 * Sets MainApplication's three @Inject fields from their providers. injectMembers asks each
 * provider in turn and assigns the result directly to the public field. The static inject methods
 * set one field from a value already in hand. Each call asks its providers anew, so any scoping on
 * a provider decides whether instances are shared.
 */
package com.syteza.notes.main.ui;

import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  private final Provider<IAccount> accountProvider;

  private final Provider<IDataSync> dataSyncProvider;

  private final Provider<ICloudService> cloudServiceProvider;

  public MainApplication_MembersInjector(Provider<IAccount> accountProvider,
      Provider<IDataSync> dataSyncProvider, Provider<ICloudService> cloudServiceProvider) {
    this.accountProvider = accountProvider;
    this.dataSyncProvider = dataSyncProvider;
    this.cloudServiceProvider = cloudServiceProvider;
  }

  public static MembersInjector<MainApplication> create(Provider<IAccount> accountProvider,
      Provider<IDataSync> dataSyncProvider, Provider<ICloudService> cloudServiceProvider) {
    return new MainApplication_MembersInjector(accountProvider, dataSyncProvider, cloudServiceProvider);
  }

  @Override
  public void injectMembers(MainApplication instance) {
    // Runs in declaration order; if a provider throws, the fields after it stay unset.
    injectAccount(instance, accountProvider.get());
    injectDataSync(instance, dataSyncProvider.get());
    injectCloudService(instance, cloudServiceProvider.get());
  }

  public static void injectAccount(MainApplication instance, IAccount account) {
    instance.account = account;
  }

  public static void injectDataSync(MainApplication instance, IDataSync dataSync) {
    instance.dataSync = dataSync;
  }

  public static void injectCloudService(MainApplication instance, ICloudService cloudService) {
    instance.cloudService = cloudService;
  }
}
