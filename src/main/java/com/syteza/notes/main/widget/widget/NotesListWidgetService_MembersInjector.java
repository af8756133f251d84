/*
 * Fills the dbRepository field of NotesListWidgetService. create wraps a DbRepository provider in
 * an injector, and on every call injectMembers asks that provider for a repository and hands it to
 * injectDbRepository.
 */
package com.syteza.notes.main.widget.widget;

import com.syteza.notes.data.repository.DbRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotesListWidgetService_MembersInjector implements MembersInjector<NotesListWidgetService> {
  private final Provider<DbRepository> dbRepositoryProvider;

  public NotesListWidgetService_MembersInjector(Provider<DbRepository> dbRepositoryProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  public static MembersInjector<NotesListWidgetService> create(
      Provider<DbRepository> dbRepositoryProvider) {
    return new NotesListWidgetService_MembersInjector(dbRepositoryProvider);
  }

  @Override
  public void injectMembers(NotesListWidgetService instance) {
    // Whether successive services share one repository depends on the provider's binding scope.
    injectDbRepository(instance, dbRepositoryProvider.get());
  }

  public static void injectDbRepository(NotesListWidgetService instance,
      DbRepository dbRepository) {
    // Writes the field directly, so dbRepository cannot be private in the service.
    instance.dbRepository = dbRepository;
  }
}
