/*
 * Wraps a RemoteService into a RemoteRepository on demand: get pulls the service from its
 * provider, DataModule.INSTANCE builds the repository, and a null result ends in a
 * NullPointerException.
 */
package com.syteza.notes.data.di;

import com.syteza.notes.data.repository.RemoteRepository;
import com.syteza.notes.data.source.remote.RemoteService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideRemoteRepositoryFactory implements Factory<RemoteRepository> {
  private final Provider<RemoteService> serviceProvider;

  public DataModule_ProvideRemoteRepositoryFactory(Provider<RemoteService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public RemoteRepository get() {
    return provideRemoteRepository(serviceProvider.get());
  }

  public static DataModule_ProvideRemoteRepositoryFactory create(
      Provider<RemoteService> serviceProvider) {
    return new DataModule_ProvideRemoteRepositoryFactory(serviceProvider);
  }

  public static RemoteRepository provideRemoteRepository(RemoteService service) {
    // The module method runs on every call, so each get returns whatever that method yields for
    // the current service, with no caching in this factory.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideRemoteRepository(service));
  }
}
