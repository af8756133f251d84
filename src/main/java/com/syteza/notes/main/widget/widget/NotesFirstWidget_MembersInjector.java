/*
 * Assigns NotesFirstWidget's dbRepository field from a provider. The static create and the
 * constructor build the same injector. injectDbRepository can also be called directly with a
 * repository already in hand.
 */
package com.syteza.notes.main.widget.widget;

import com.syteza.notes.data.repository.DbRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotesFirstWidget_MembersInjector implements MembersInjector<NotesFirstWidget> {
  private final Provider<DbRepository> dbRepositoryProvider;

  public NotesFirstWidget_MembersInjector(Provider<DbRepository> dbRepositoryProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  public static MembersInjector<NotesFirstWidget> create(Provider<DbRepository> dbRepositoryProvider) {
    return new NotesFirstWidget_MembersInjector(dbRepositoryProvider);
  }

  @Override
  public void injectMembers(NotesFirstWidget instance) {
    // The provider is asked again on each call, so whether injections share one repository depends
    // on its binding.
    injectDbRepository(instance, dbRepositoryProvider.get());
  }

  public static void injectDbRepository(NotesFirstWidget instance, DbRepository dbRepository) {
    instance.dbRepository = dbRepository;
  }
}
