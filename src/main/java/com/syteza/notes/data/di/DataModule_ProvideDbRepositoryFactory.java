/*
 * Builds a DbRepository on request: get pulls a NoteDao from the injected provider, hands it to
 * DataModule's shared INSTANCE, and rejects a null result with a NullPointerException.
 */
package com.syteza.notes.data.di;

import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.source.db.dao.NoteDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideDbRepositoryFactory implements Factory<DbRepository> {
  private final Provider<NoteDao> daoProvider;

  public DataModule_ProvideDbRepositoryFactory(Provider<NoteDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public DbRepository get() {
    // The provider is asked on every call, so whether the same NoteDao comes back depends on how
    // that provider is scoped.
    return provideDbRepository(daoProvider.get());
  }

  public static DataModule_ProvideDbRepositoryFactory create(Provider<NoteDao> daoProvider) {
    return new DataModule_ProvideDbRepositoryFactory(daoProvider);
  }

  public static DbRepository provideDbRepository(NoteDao dao) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideDbRepository(dao));
  }
}
