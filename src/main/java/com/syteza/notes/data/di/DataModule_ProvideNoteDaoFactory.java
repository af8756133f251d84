/*
 * Turns a NoteDatabase into a NoteDao: get fetches the database from its provider and passes it to
 * DataModule.INSTANCE, and the static provideNoteDao rejects a null result with a
 * NullPointerException.
 */
package com.syteza.notes.data.di;

import com.syteza.notes.data.source.db.NoteDatabase;
import com.syteza.notes.data.source.db.dao.NoteDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideNoteDaoFactory implements Factory<NoteDao> {
  private final Provider<NoteDatabase> appDatabaseProvider;

  public DataModule_ProvideNoteDaoFactory(Provider<NoteDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public NoteDao get() {
    return provideNoteDao(appDatabaseProvider.get());
  }

  public static DataModule_ProvideNoteDaoFactory create(Provider<NoteDatabase> appDatabaseProvider) {
    return new DataModule_ProvideNoteDaoFactory(appDatabaseProvider);
  }

  /**
   * Being static, it can be called with a database already in hand, bypassing the provider, and
   * the null check still applies.
   */
  public static NoteDao provideNoteDao(NoteDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideNoteDao(appDatabase));
  }
}
