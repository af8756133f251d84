/*
 * Fills NetWorkStateReceiver.dataSync from a Provider of IDataSync. create or the constructor
 * keeps the provider; injectMembers fetches a value and hands it to the static injectDataSync,
 * which assigns the public field.
 */
package com.syteza.notes.main.receiver;

import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetWorkStateReceiver_MembersInjector implements MembersInjector<NetWorkStateReceiver> {
  private final Provider<IDataSync> dataSyncProvider;

  public NetWorkStateReceiver_MembersInjector(Provider<IDataSync> dataSyncProvider) {
    this.dataSyncProvider = dataSyncProvider;
  }

  public static MembersInjector<NetWorkStateReceiver> create(Provider<IDataSync> dataSyncProvider) {
    return new NetWorkStateReceiver_MembersInjector(dataSyncProvider);
  }

  @Override
  public void injectMembers(NetWorkStateReceiver instance) {
    // The provider is asked on every injectMembers call, so whether receivers share one IDataSync
    // depends on the binding's scope, not on this class.
    injectDataSync(instance, dataSyncProvider.get());
  }

  @InjectedFieldSignature("com.syteza.notes.main.receiver.NetWorkStateReceiver.dataSync")
  public static void injectDataSync(NetWorkStateReceiver instance, IDataSync dataSync) {
    instance.dataSync = dataSync;
  }
}
