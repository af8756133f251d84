/*
 * Obtains an OldNoteDao from the same kind of NoteDatabase provider the NoteDao factory uses,
 * delegating to DataModule.INSTANCE and throwing NullPointerException if the module returns null.
 */
package com.syteza.notes.data.di;

import com.syteza.notes.data.source.db.NoteDatabase;
import com.syteza.notes.data.source.db.dao.OldNoteDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideOldNoteDaoFactory implements Factory<OldNoteDao> {
  private final Provider<NoteDatabase> appDatabaseProvider;

  public DataModule_ProvideOldNoteDaoFactory(Provider<NoteDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public OldNoteDao get() {
    // A DAO can only be built once the provider yields a database, and any exception from that
    // provider passes out of get unchanged.
    return provideOldNoteDao(appDatabaseProvider.get());
  }

  public static DataModule_ProvideOldNoteDaoFactory create(
      Provider<NoteDatabase> appDatabaseProvider) {
    return new DataModule_ProvideOldNoteDaoFactory(appDatabaseProvider);
  }

  public static OldNoteDao provideOldNoteDao(NoteDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideOldNoteDao(appDatabase));
  }
}
