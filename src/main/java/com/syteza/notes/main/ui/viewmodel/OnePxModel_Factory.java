/*
 * Builds OnePxModel instances for Dagger: each get call pulls a DbRepository from the stored
 * provider and passes it to the constructor through newInstance.
 */
package com.syteza.notes.main.ui.viewmodel;

import com.syteza.notes.data.repository.DbRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnePxModel_Factory implements Factory<OnePxModel> {
  private final Provider<DbRepository> dbRepositoryProvider;

  public OnePxModel_Factory(Provider<DbRepository> dbRepositoryProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  @Override
  public OnePxModel get() {
    return newInstance(dbRepositoryProvider.get());
  }

  /**
   * create only wraps the provider, and no repository is fetched until get runs.
   */
  public static OnePxModel_Factory create(Provider<DbRepository> dbRepositoryProvider) {
    return new OnePxModel_Factory(dbRepositoryProvider);
  }

  public static OnePxModel newInstance(DbRepository dbRepository) {
    return new OnePxModel(dbRepository);
  }
}
