/*
 * Fills MainActivity's three injected fields (cloud service, account and data sync) from their
 * providers. injectMembers takes one value from each provider per call, in field order, and passes
 * it to a static setter that assigns the public field. Those setters can also be called alone to
 * inject a single field.
 */
package com.syteza.notes.main.home;

import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ICloudService> cloudServiceProvider;

  private final Provider<IAccount> accountProvider;

  private final Provider<IDataSync> dataSyncProvider;

  public MainActivity_MembersInjector(Provider<ICloudService> cloudServiceProvider, Provider<IAccount> accountProvider, Provider<IDataSync> dataSyncProvider) {
    this.cloudServiceProvider = cloudServiceProvider;
    this.accountProvider = accountProvider;
    this.dataSyncProvider = dataSyncProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<ICloudService> cloudServiceProvider, Provider<IAccount> accountProvider, Provider<IDataSync> dataSyncProvider) {
    return new MainActivity_MembersInjector(cloudServiceProvider, accountProvider, dataSyncProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // No caching happens here: the binding's scope decides whether each get() yields a fresh
    // object or a shared one.
    injectCloudService(instance, cloudServiceProvider.get());
    injectAccount(instance, accountProvider.get());
    injectDataSync(instance, dataSyncProvider.get());
  }

  // The assignment is made from outside MainActivity, so its injected fields must remain visible
  // to this package.
  public static void injectCloudService(MainActivity instance, ICloudService cloudService) {
    instance.cloudService = cloudService;
  }

  public static void injectAccount(MainActivity instance, IAccount account) {
    instance.account = account;
  }

  public static void injectDataSync(MainActivity instance, IDataSync dataSync) {
    instance.dataSync = dataSync;
  }
}
