/*
 * Dagger MembersInjector for SyncDataReceiver. injectMembers obtains an IDataSync from its
 * provider on every call and stores it through the static injectIDataSync. That method writes the
 * receiver's iDataSync field directly, so the field must remain package-visible. create wraps a
 * provider in a new injector.
 */
package com.syteza.notes.sync.receiver;

import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SyncDataReceiver_MembersInjector implements MembersInjector<SyncDataReceiver> {
  private final Provider<IDataSync> iDataSyncProvider;

  public SyncDataReceiver_MembersInjector(Provider<IDataSync> iDataSyncProvider) {
    this.iDataSyncProvider = iDataSyncProvider;
  }

  public static MembersInjector<SyncDataReceiver> create(Provider<IDataSync> iDataSyncProvider) {
    return new SyncDataReceiver_MembersInjector(iDataSyncProvider);
  }

  @Override
  public void injectMembers(SyncDataReceiver instance) {
    injectIDataSync(instance, iDataSyncProvider.get());
  }

  public static void injectIDataSync(SyncDataReceiver instance, IDataSync iDataSync) {
    instance.iDataSync = iDataSync;
  }
}
