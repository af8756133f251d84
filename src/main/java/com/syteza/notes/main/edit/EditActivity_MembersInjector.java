/*
 * Fills EditActivity's three injected fields (cloud service, account and data sync) from
 * providers. injectMembers asks each provider once per call, in field order, and passes each
 * result to a static setter that writes the public field directly. Other code can call the static
 * setters to inject a single field without building an injector.
 */
package com.syteza.notes.main.edit;

import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EditActivity_MembersInjector implements MembersInjector<EditActivity> {
  private final Provider<ICloudService> cloudServiceProvider;

  private final Provider<IAccount> accountProvider;

  private final Provider<IDataSync> dataSyncProvider;

  public EditActivity_MembersInjector(Provider<ICloudService> cloudServiceProvider, Provider<IAccount> accountProvider, Provider<IDataSync> dataSyncProvider) {
    this.cloudServiceProvider = cloudServiceProvider;
    this.accountProvider = accountProvider;
    this.dataSyncProvider = dataSyncProvider;
  }

  public static MembersInjector<EditActivity> create(Provider<ICloudService> cloudServiceProvider, Provider<IAccount> accountProvider, Provider<IDataSync> dataSyncProvider) {
    return new EditActivity_MembersInjector(cloudServiceProvider, accountProvider, dataSyncProvider);
  }

  @Override
  public void injectMembers(EditActivity instance) {
    // This class keeps no copy of the values: whether each get() returns a new object or a shared
    // one depends on how the binding is scoped.
    injectCloudService(instance, cloudServiceProvider.get());
    injectAccount(instance, accountProvider.get());
    injectDataSync(instance, dataSyncProvider.get());
  }

  // This assignment writes straight to the field from another class, so EditActivity's injected
  // fields must stay visible to this package.
  public static void injectCloudService(EditActivity instance, ICloudService cloudService) {
    instance.cloudService = cloudService;
  }

  public static void injectAccount(EditActivity instance, IAccount account) {
    instance.account = account;
  }

  public static void injectDataSync(EditActivity instance, IDataSync dataSync) {
    instance.dataSync = dataSync;
  }
}
