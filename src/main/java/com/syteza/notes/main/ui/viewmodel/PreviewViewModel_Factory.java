/*
 * Builds PreviewViewModel instances for Dagger from two providers, one for a DbRepository and one
 * for an IDataSync. Each get call fetches one of each and passes them through newInstance to the
 * constructor, so every call returns a new view model.
 */
package com.syteza.notes.main.ui.viewmodel;

import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.sync.cloud.IDataSync;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreviewViewModel_Factory implements Factory<PreviewViewModel> {
  private final Provider<DbRepository> dbRepositoryProvider;

  private final Provider<IDataSync> dataSyncProvider;

  public PreviewViewModel_Factory(Provider<DbRepository> dbRepositoryProvider,
      Provider<IDataSync> dataSyncProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
    this.dataSyncProvider = dataSyncProvider;
  }

  @Override
  public PreviewViewModel get() {
    // The repository is fetched before the sync object, and both arguments must stay in the
    // constructor's order.
    return newInstance(dbRepositoryProvider.get(), dataSyncProvider.get());
  }

  public static PreviewViewModel_Factory create(Provider<DbRepository> dbRepositoryProvider,
      Provider<IDataSync> dataSyncProvider) {
    return new PreviewViewModel_Factory(dbRepositoryProvider, dataSyncProvider);
  }

  public static PreviewViewModel newInstance(DbRepository dbRepository, IDataSync dataSync) {
    return new PreviewViewModel(dbRepository, dataSync);
  }
}
