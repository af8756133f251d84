/*
 * Assigns SettingsActivity's cloudService and account fields from two providers. The static create
 * and the constructor build the same injector. The static inject methods set one field each and
 * can be called on their own with values already in hand.
 */
package com.syteza.notes.settings;

import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<ICloudService> cloudServiceProvider;

  private final Provider<IAccount> accountProvider;

  public SettingsActivity_MembersInjector(Provider<ICloudService> cloudServiceProvider, Provider<IAccount> accountProvider) {
    this.cloudServiceProvider = cloudServiceProvider;
    this.accountProvider = accountProvider;
  }

  public static MembersInjector<SettingsActivity> create(Provider<ICloudService> cloudServiceProvider, Provider<IAccount> accountProvider) {
    return new SettingsActivity_MembersInjector(cloudServiceProvider, accountProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // cloudService is set before account, and each provider is asked again on every injection.
    injectCloudService(instance, cloudServiceProvider.get());
    injectAccount(instance, accountProvider.get());
  }

  public static void injectCloudService(SettingsActivity instance, ICloudService cloudService) {
    instance.cloudService = cloudService;
  }

  public static void injectAccount(SettingsActivity instance, IAccount account) {
    instance.account = account;
  }
}
