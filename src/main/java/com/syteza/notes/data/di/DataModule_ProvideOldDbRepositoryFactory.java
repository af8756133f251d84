/*
 * Produces an OldDbRepository from an OldNoteDao: get obtains the DAO from its provider and passes
 * it to DataModule.INSTANCE, following the same path as the NoteDao-based repository factory, with
 * a null result rejected.
 */
package com.syteza.notes.data.di;

import com.syteza.notes.data.repository.OldDbRepository;
import com.syteza.notes.data.source.db.dao.OldNoteDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideOldDbRepositoryFactory implements Factory<OldDbRepository> {
  private final Provider<OldNoteDao> daoProvider;

  public DataModule_ProvideOldDbRepositoryFactory(Provider<OldNoteDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public OldDbRepository get() {
    // The provider is consulted on every get, and this factory keeps no instance of its own.
    return provideOldDbRepository(daoProvider.get());
  }

  public static DataModule_ProvideOldDbRepositoryFactory create(
      Provider<OldNoteDao> daoProvider) {
    return new DataModule_ProvideOldDbRepositoryFactory(daoProvider);
  }

  public static OldDbRepository provideOldDbRepository(OldNoteDao dao) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideOldDbRepository(dao));
  }
}
