/*
 * Builds OnePxViewModel instances for Dagger: get asks the stored provider for a DbRepository on
 * every call and hands it to the constructor through newInstance, so each call returns a new view
 * model.
 */
package com.syteza.notes.main.ui.viewmodel;

import com.syteza.notes.data.repository.DbRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnePxViewModel_Factory implements Factory<OnePxViewModel> {
  private final Provider<DbRepository> dbRepositoryProvider;

  public OnePxViewModel_Factory(Provider<DbRepository> dbRepositoryProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  @Override
  public OnePxViewModel get() {
    return newInstance(dbRepositoryProvider.get());
  }

  public static OnePxViewModel_Factory create(Provider<DbRepository> dbRepositoryProvider) {
    return new OnePxViewModel_Factory(dbRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository the caller supplies, without using a
   * provider.
   */
  public static OnePxViewModel newInstance(DbRepository dbRepository) {
    return new OnePxViewModel(dbRepository);
  }
}
