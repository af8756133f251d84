/*
 * Dagger MembersInjector for NetWorkStateReceiver. When injectMembers runs, it asks
 * iDataSyncProvider for an IDataSync and assigns it through the static injectIDataSync. That
 * method sets the receiver's iDataSync field directly, so the field must be reachable from this
 * package. create returns a new injector built around the given provider.
 */
package com.syteza.notes.sync.receiver;

import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetWorkStateReceiver_MembersInjector implements MembersInjector<NetWorkStateReceiver> {
  private final Provider<IDataSync> iDataSyncProvider;

  public NetWorkStateReceiver_MembersInjector(Provider<IDataSync> iDataSyncProvider) {
    this.iDataSyncProvider = iDataSyncProvider;
  }

  public static MembersInjector<NetWorkStateReceiver> create(Provider<IDataSync> iDataSyncProvider) {
    return new NetWorkStateReceiver_MembersInjector(iDataSyncProvider);
  }

  @Override
  public void injectMembers(NetWorkStateReceiver instance) {
    injectIDataSync(instance, iDataSyncProvider.get());
  }

  public static void injectIDataSync(NetWorkStateReceiver instance, IDataSync iDataSync) {
    instance.iDataSync = iDataSync;
  }
}
