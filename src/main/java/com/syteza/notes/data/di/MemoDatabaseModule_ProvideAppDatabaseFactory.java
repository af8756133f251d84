/*
 * Supplies the MemoNoteDatabase through a MemoDatabaseModule object held by the factory, unlike
 * the DataModule factories, which use a shared singleton; get fetches an Android Context from its
 * provider and passes it to that module.
 */
package com.syteza.notes.data.di;

import android.content.Context;

import com.syteza.notes.data.source.db.MemoNoteDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemoDatabaseModule_ProvideAppDatabaseFactory implements Factory<MemoNoteDatabase> {
  private final MemoDatabaseModule module;

  private final Provider<Context> contextProvider;

  public MemoDatabaseModule_ProvideAppDatabaseFactory(MemoDatabaseModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MemoNoteDatabase get() {
    return provideAppDatabase(module, contextProvider.get());
  }

  public static MemoDatabaseModule_ProvideAppDatabaseFactory create(MemoDatabaseModule module,
      Provider<Context> contextProvider) {
    return new MemoDatabaseModule_ProvideAppDatabaseFactory(module, contextProvider);
  }

  public static MemoNoteDatabase provideAppDatabase(MemoDatabaseModule instance, Context context) {
    // No null check wraps this call, so a null from the module reaches the caller as is.
    return instance.provideAppDatabase(context);
  }
}
