/*
 * Dagger factory that supplies IAccount. get takes a DbRepository from its provider and passes it
 * to the static provideAccount, which delegates to SyncModule.INSTANCE.provideAccount.
 * Preconditions.checkNotNullFromProvides turns a null result into an immediate
 * NullPointerException, so null is never injected. create builds a factory around a provider,
 * while provideAccount can be called directly with a repository in hand.
 */
package com.syteza.notes.sync.di;

import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.sync.account.IAccount;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SyncModule_ProvideAccountFactory implements Factory<IAccount> {
  private final Provider<DbRepository> dbRepositoryProvider;

  public SyncModule_ProvideAccountFactory(Provider<DbRepository> dbRepositoryProvider) {
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  @Override
  public IAccount get() {
    return provideAccount(dbRepositoryProvider.get());
  }

  public static SyncModule_ProvideAccountFactory create(
      Provider<DbRepository> dbRepositoryProvider) {
    return new SyncModule_ProvideAccountFactory(dbRepositoryProvider);
  }

  public static IAccount provideAccount(DbRepository dbRepository) {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideAccount(dbRepository));
  }
}
