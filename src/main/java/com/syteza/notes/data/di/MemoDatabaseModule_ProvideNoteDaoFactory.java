/*
 * Derives a MemoNoteDao from a MemoNoteDatabase: get resolves the database through its provider
 * and passes it to the stored MemoDatabaseModule, yielding the DAO type that the MemoDbRepository
 * factory consumes.
 */
package com.syteza.notes.data.di;

import com.syteza.notes.data.source.db.MemoNoteDatabase;
import com.syteza.notes.data.source.db.dao.MemoNoteDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemoDatabaseModule_ProvideNoteDaoFactory implements Factory<MemoNoteDao> {
  private final MemoDatabaseModule module;

  private final Provider<MemoNoteDatabase> appDatabaseProvider;

  public MemoDatabaseModule_ProvideNoteDaoFactory(MemoDatabaseModule module,
      Provider<MemoNoteDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public MemoNoteDao get() {
    return provideNoteDao(module, appDatabaseProvider.get());
  }

  public static MemoDatabaseModule_ProvideNoteDaoFactory create(MemoDatabaseModule module,
      Provider<MemoNoteDatabase> appDatabaseProvider) {
    return new MemoDatabaseModule_ProvideNoteDaoFactory(module, appDatabaseProvider);
  }

  public static MemoNoteDao provideNoteDao(MemoDatabaseModule instance,
      MemoNoteDatabase appDatabase) {
    // The result is returned without a null check, so the caller receives a null DAO if the module
    // produces one.
    return instance.provideNoteDao(appDatabase);
  }
}
