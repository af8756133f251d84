/*
 * Builds SearchViewModel instances for Dagger: get asks the stored provider for a DbRepository on
 * every call and hands it to the constructor through newInstance, so each call returns a new view
 * model.
 */
package com.syteza.notes.main.ui.viewmodel;

import com.syteza.notes.data.repository.DbRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<DbRepository> dbRepositoryProvider;

  public SearchViewModel_Factory(Provider<DbRepository> dbRepositoryProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    return newInstance(dbRepositoryProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<DbRepository> dbRepositoryProvider) {
    return new SearchViewModel_Factory(dbRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository the caller supplies, without using a
   * provider.
   */
  public static SearchViewModel newInstance(DbRepository dbRepository) {
    return new SearchViewModel(dbRepository);
  }
}
