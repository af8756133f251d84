/*
 * Builds a MemoDbRepository from a MemoNoteDao using the module object given at construction: get
 * fetches the DAO from its provider, calls the module's provideMemoDbRepository, and throws
 * NullPointerException if that returns null.
 */
package com.syteza.notes.data.di;

import com.syteza.notes.data.repository.MemoDbRepository;
import com.syteza.notes.data.source.db.dao.MemoNoteDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MemoDatabaseModule_ProvideMemoDbRepositoryFactory implements Factory<MemoDbRepository> {
  private final MemoDatabaseModule module;

  private final Provider<MemoNoteDao> daoProvider;

  /**
   * Both arguments are stored as given; the module stays fixed for the factory's lifetime, while
   * the DAO is looked up again on each get.
   */
  public MemoDatabaseModule_ProvideMemoDbRepositoryFactory(MemoDatabaseModule module,
      Provider<MemoNoteDao> daoProvider) {
    this.module = module;
    this.daoProvider = daoProvider;
  }

  @Override
  public MemoDbRepository get() {
    return provideMemoDbRepository(module, daoProvider.get());
  }

  public static MemoDatabaseModule_ProvideMemoDbRepositoryFactory create(MemoDatabaseModule module,
      Provider<MemoNoteDao> daoProvider) {
    return new MemoDatabaseModule_ProvideMemoDbRepositoryFactory(module, daoProvider);
  }

  public static MemoDbRepository provideMemoDbRepository(MemoDatabaseModule instance,
      MemoNoteDao dao) {
    return Preconditions.checkNotNullFromProvides(instance.provideMemoDbRepository(dao));
  }
}
