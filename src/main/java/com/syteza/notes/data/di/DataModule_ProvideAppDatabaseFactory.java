/*
 * Dagger factory for the NoteDatabase: get takes a Context from its provider and calls
 * DataModule.INSTANCE.provideAppDatabase. The factory caches nothing, so each get asks the module
 * again unless the component wraps it in a scope.
 */
package com.syteza.notes.data.di;

import android.content.Context;

import com.syteza.notes.data.source.db.NoteDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideAppDatabaseFactory implements Factory<NoteDatabase> {
  private final Provider<Context> contextProvider;

  public DataModule_ProvideAppDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NoteDatabase get() {
    return provideAppDatabase(contextProvider.get());
  }

  public static DataModule_ProvideAppDatabaseFactory create(Provider<Context> contextProvider) {
    return new DataModule_ProvideAppDatabaseFactory(contextProvider);
  }

  public static NoteDatabase provideAppDatabase(Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so no
    // caller receives a null database.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideAppDatabase(context));
  }
}
