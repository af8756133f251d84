/*
 * Dagger factory that supplies IDataSync from a Context and a DbRepository. Each get call resolves
 * contextProvider first and dbRepositoryProvider second. It then passes both, in that order, to
 * provideDataSync, which delegates to SyncModule.INSTANCE.provideDataSync.
 * Preconditions.checkNotNullFromProvides rejects a null result with NullPointerException instead
 * of handing null to consumers. create pairs the two providers into a factory, and the static
 * method can be used directly when both values are already available.
 */
package com.syteza.notes.sync.di;

import android.content.Context;

import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.sync.cloud.IDataSync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SyncModule_ProvideDataSyncFactory implements Factory<IDataSync> {
  private final Provider<Context> contextProvider;

  private final Provider<DbRepository> dbRepositoryProvider;

  public SyncModule_ProvideDataSyncFactory(Provider<Context> contextProvider,
      Provider<DbRepository> dbRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  @Override
  public IDataSync get() {
    return provideDataSync(contextProvider.get(), dbRepositoryProvider.get());
  }

  public static SyncModule_ProvideDataSyncFactory create(Provider<Context> contextProvider,
      Provider<DbRepository> dbRepositoryProvider) {
    return new SyncModule_ProvideDataSyncFactory(contextProvider, dbRepositoryProvider);
  }

  public static IDataSync provideDataSync(Context context, DbRepository dbRepository) {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideDataSync(context, dbRepository));
  }
}
