/*
 * Dagger factory that supplies ICloudService from a DbRepository. get resolves the repository
 * provider and hands the repository to provideCloudService. That method forwards to
 * SyncModule.INSTANCE.provideCloudService and passes the result through
 * Preconditions.checkNotNullFromProvides, so a null service fails at once with
 * NullPointerException. create is the way to build a factory from a provider; the static method
 * serves callers that already hold a repository.
 */
package com.syteza.notes.sync.di;

import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.sync.backup.ICloudService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SyncModule_ProvideCloudServiceFactory implements Factory<ICloudService> {
  private final Provider<DbRepository> dbRepositoryProvider;

  public SyncModule_ProvideCloudServiceFactory(Provider<DbRepository> dbRepositoryProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  @Override
  public ICloudService get() {
    return provideCloudService(dbRepositoryProvider.get());
  }

  public static SyncModule_ProvideCloudServiceFactory create(
      Provider<DbRepository> dbRepositoryProvider) {
    return new SyncModule_ProvideCloudServiceFactory(dbRepositoryProvider);
  }

  public static ICloudService provideCloudService(DbRepository dbRepository) {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideCloudService(dbRepository));
  }
}
