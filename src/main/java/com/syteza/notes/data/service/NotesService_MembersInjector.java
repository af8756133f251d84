/*
 * Sets the two repository fields of a NotesService from their providers. injectMembers fetches
 * from each provider at call time and assigns the old repository, then the new one. The static
 * inject methods write straight to the fields, so those fields must be reachable from this
 * package.
 */
package com.syteza.notes.data.service;

import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.repository.OldDbRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotesService_MembersInjector implements MembersInjector<NotesService> {
  private final Provider<OldDbRepository> oldDbRepositoryProvider;

  private final Provider<DbRepository> dbRepositoryProvider;

  public NotesService_MembersInjector(Provider<OldDbRepository> oldDbRepositoryProvider,
      Provider<DbRepository> dbRepositoryProvider) {
    this.oldDbRepositoryProvider = oldDbRepositoryProvider;
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  public static MembersInjector<NotesService> create(
      Provider<OldDbRepository> oldDbRepositoryProvider,
      Provider<DbRepository> dbRepositoryProvider) {
    return new NotesService_MembersInjector(oldDbRepositoryProvider, dbRepositoryProvider);
  }

  @Override
  public void injectMembers(NotesService instance) {
    // get is called on each injection, so whether two services share a repository depends on how
    // the component scopes these providers.
    injectOldDbRepository(instance, oldDbRepositoryProvider.get());
    injectDbRepository(instance, dbRepositoryProvider.get());
  }

  public static void injectOldDbRepository(NotesService instance,
      OldDbRepository oldDbRepository) {
    // A plain field write with no null check.
    instance.oldDbRepository = oldDbRepository;
  }

  public static void injectDbRepository(NotesService instance, DbRepository dbRepository) {
    instance.dbRepository = dbRepository;
  }
}
