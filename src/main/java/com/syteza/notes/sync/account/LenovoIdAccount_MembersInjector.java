/*
 * Dagger MembersInjector that fills the iDataSync field of a LenovoIdAccount. create wraps an
 * IDataSync provider in a new injector. Each injectMembers call takes an instance from that
 * provider and passes it to the static injectIDataSync. That method writes the field directly, so
 * the field must stay visible from this package.
 */
package com.syteza.notes.sync.account;

import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LenovoIdAccount_MembersInjector implements MembersInjector<LenovoIdAccount> {
  private final Provider<IDataSync> iDataSyncProvider;

  public LenovoIdAccount_MembersInjector(Provider<IDataSync> iDataSyncProvider) {
    this.iDataSyncProvider = iDataSyncProvider;
  }

  public static MembersInjector<LenovoIdAccount> create(Provider<IDataSync> iDataSyncProvider) {
    return new LenovoIdAccount_MembersInjector(iDataSyncProvider);
  }

  @Override
  public void injectMembers(LenovoIdAccount instance) {
    injectIDataSync(instance, iDataSyncProvider.get());
  }

  public static void injectIDataSync(LenovoIdAccount instance, IDataSync iDataSync) {
    instance.iDataSync = iDataSync;
  }
}
