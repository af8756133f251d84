/*
 * Obtains a RemoteService from a Retrofit instance: get fetches Retrofit from its provider, passes
 * it to DataModule.INSTANCE, and the static method rejects a null result.
 */
package com.syteza.notes.data.di;

import com.syteza.notes.data.source.remote.RemoteService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideRemoteServiceFactory implements Factory<RemoteService> {
  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideRemoteServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RemoteService get() {
    // Retrofit is resolved when get runs, not at construction, so creating this factory does not
    // request a Retrofit instance.
    return provideRemoteService(retrofitProvider.get());
  }

  public static DataModule_ProvideRemoteServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideRemoteServiceFactory(retrofitProvider);
  }

  public static RemoteService provideRemoteService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideRemoteService(retrofit));
  }
}
