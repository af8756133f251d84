/*
 * Fills six dependencies into a NotesApplication. injectMembers first hands an account, data-sync
 * and cloud-service value to MainApplication_MembersInjector's static setters, then assigns a
 * second set to NotesApplication's own iAccount, iDataSync and iCloudService fields. Each provider
 * is asked once per call, so the two values of the same type are separate objects unless their
 * binding is scoped.
 */
package com.syteza.notes;

import com.syteza.notes.main.ui.MainApplication_MembersInjector;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The first three providers feed the MainApplication setters and the last three feed
 * NotesApplication's own fields; the constructor and create take them in that order.
 */
public final class NotesApplication_MembersInjector implements MembersInjector<NotesApplication> {
  private final Provider<IAccount> accountProvider;

  private final Provider<IDataSync> dataSyncProvider;

  private final Provider<ICloudService> cloudServiceProvider;

  private final Provider<IAccount> iAccountProvider;

  private final Provider<IDataSync> iDataSyncProvider;

  private final Provider<ICloudService> iCloudServiceProvider;

  public NotesApplication_MembersInjector(Provider<IAccount> accountProvider,
      Provider<IDataSync> dataSyncProvider, Provider<ICloudService> cloudServiceProvider,
      Provider<IAccount> iAccountProvider, Provider<IDataSync> iDataSyncProvider,
      Provider<ICloudService> iCloudServiceProvider) {
    this.accountProvider = accountProvider;
    this.dataSyncProvider = dataSyncProvider;
    this.cloudServiceProvider = cloudServiceProvider;
    this.iAccountProvider = iAccountProvider;
    this.iDataSyncProvider = iDataSyncProvider;
    this.iCloudServiceProvider = iCloudServiceProvider;
  }

  public static MembersInjector<NotesApplication> create(
      Provider<IAccount> accountProvider, Provider<IDataSync> dataSyncProvider,
      Provider<ICloudService> cloudServiceProvider, Provider<IAccount> iAccountProvider,
      Provider<IDataSync> iDataSyncProvider, Provider<ICloudService> iCloudServiceProvider) {
    return new NotesApplication_MembersInjector(accountProvider, dataSyncProvider, cloudServiceProvider, iAccountProvider, iDataSyncProvider, iCloudServiceProvider);
  }

  @Override
  public void injectMembers(NotesApplication instance) {
    // These three run before the field assignments below, so the MainApplication_MembersInjector
    // setters are applied first.
    MainApplication_MembersInjector.injectAccount(instance, accountProvider.get());
    MainApplication_MembersInjector.injectDataSync(instance, dataSyncProvider.get());
    MainApplication_MembersInjector.injectCloudService(instance, cloudServiceProvider.get());
    injectIAccount(instance, iAccountProvider.get());
    injectIDataSync(instance, iDataSyncProvider.get());
    injectICloudService(instance, iCloudServiceProvider.get());
  }

  /**
   * Public and static so component code can set a single field without building this injector;
   * this direct write is why the field is package-private.
   */
  public static void injectIAccount(NotesApplication instance, IAccount iAccount) {
    instance.iAccount = iAccount;
  }

  public static void injectIDataSync(NotesApplication instance, IDataSync iDataSync) {
    instance.iDataSync = iDataSync;
  }

  public static void injectICloudService(NotesApplication instance, ICloudService iCloudService) {
    instance.iCloudService = iCloudService;
  }
}
