/*
 * Registers Hilt providers in the application-wide singleton component for the account, data sync
 * and cloud service implementations, each built from the shared DbRepository. Each provider hands
 * off to the implementation's own instance factory, and @Singleton keeps Hilt from calling a
 * provider more than once per component.
 */
package com.syteza.notes.sync.di

import android.content.Context
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.sync.account.IAccount
import com.syteza.notes.sync.account.LenovoIdAccount
import com.syteza.notes.sync.backup.CloudServiceImpl
import com.syteza.notes.sync.backup.ICloudService
import com.syteza.notes.sync.cloud.DataSyncImpl
import com.syteza.notes.sync.cloud.IDataSync
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@InstallIn(SingletonComponent::class)
@Module
object SyncModule {
    @Provides
    @Singleton
    fun provideAccount(dbRepository: DbRepository): IAccount {
        return LenovoIdAccount.instance(dbRepository)
    }

    @Provides
    @Singleton
    fun provideDataSync(
        @ApplicationContext context: Context,
        dbRepository: DbRepository
    ): IDataSync {
        // Only this provider takes a context, and the ApplicationContext qualifier makes it the
        // application context, never an activity.
        return DataSyncImpl.instance(context, dbRepository)
    }

    @Provides
    @Singleton
    fun provideCloudService(dbRepository: DbRepository): ICloudService {
        return CloudServiceImpl.instance(dbRepository)
    }

}
