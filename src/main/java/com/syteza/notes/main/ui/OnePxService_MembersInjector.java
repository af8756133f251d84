/*
 * Fills OnePxService's dbRepository field. injectMembers takes one instance from the provider per
 * call and assigns it through the static injectDbRepository, which also lets a value be set
 * directly. The field is package-private, so this class must stay in the service's package.
 */
package com.syteza.notes.main.ui;

import com.syteza.notes.data.repository.DbRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OnePxService_MembersInjector implements MembersInjector<OnePxService> {
  private final Provider<DbRepository> dbRepositoryProvider;

  public OnePxService_MembersInjector(Provider<DbRepository> dbRepositoryProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  public static MembersInjector<OnePxService> create(Provider<DbRepository> dbRepositoryProvider) {
    return new OnePxService_MembersInjector(dbRepositoryProvider);
  }

  @Override
  public void injectMembers(OnePxService instance) {
    injectDbRepository(instance, dbRepositoryProvider.get());
  }

  public static void injectDbRepository(OnePxService instance, DbRepository dbRepository) {
    instance.dbRepository = dbRepository;
  }
}
