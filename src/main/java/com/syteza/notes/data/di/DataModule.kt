/*
 * A Hilt module that builds the singleton network and database graph. On the network side, a
 * body-level logging interceptor feeds an OkHttp client with 5-second read and connect timeouts.
 * That client backs a Retrofit instance using RemoteService.BASE_URL and Gson conversion, which
 * creates the RemoteService and then its repository. On the local side, the one NoteDatabase
 * supplies NoteDao and OldNoteDao, and each is wrapped by its own singleton repository.
 */
package com.syteza.notes.data.di

import android.content.Context

import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.data.repository.DbRepositoryImpl
import com.syteza.notes.data.repository.OldDbRepository
import com.syteza.notes.data.repository.OldDbRepositoryImpl
import com.syteza.notes.data.repository.RemoteRepository
import com.syteza.notes.data.repository.RemoteRepositoryImpl
import com.syteza.notes.data.source.db.NoteDatabase
import com.syteza.notes.data.source.db.dao.NoteDao
import com.syteza.notes.data.source.db.dao.OldNoteDao
import com.syteza.notes.data.source.remote.RemoteService

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import java.time.Duration

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
object DataModule {

    @Provides
    @Singleton
    fun provideHttpLoggingInterceptor() : HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // BODY level logs the headers and full bodies of every request and response.
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(logger: HttpLoggingInterceptor) : OkHttpClient {
        // A call that cannot connect, or waits more than 5 seconds between reads, fails with a
        // timeout exception.
        return OkHttpClient.Builder().addInterceptor(logger)
                .readTimeout(Duration.ofSeconds(5))
                .connectTimeout(Duration.ofSeconds(5))
                .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit {
        return Retrofit.Builder().baseUrl(RemoteService.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    @Provides
    @Singleton
    fun provideRemoteService(retrofit: Retrofit): RemoteService {
        // Retrofit generates the RemoteService implementation from the interface's annotations.
        return retrofit.create(RemoteService::class.java)
    }

    @Provides
    @Singleton
    fun provideRemoteRepository(service: RemoteService): RemoteRepository {
        return RemoteRepositoryImpl(service)
    }

    /**
     * Delegates to NoteDatabase.getInstance, so this provider and any direct callers share that
     * database.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): NoteDatabase {
        return NoteDatabase.getInstance(context)
    }

    /**
     * The DAO providers are unscoped, but each singleton repository receives its DAO only once,
     * when it is created.
     */
    @Provides
    fun provideNoteDao(appDatabase: NoteDatabase) : NoteDao {
        return appDatabase.noteDao()
    }

    @Provides
    fun provideOldNoteDao(appDatabase: NoteDatabase) : OldNoteDao {
        return appDatabase.oldNoteDao()
    }

    @Provides
    @Singleton
    fun provideDbRepository(dao: NoteDao): DbRepository {
        return DbRepositoryImpl(dao)
    }

    @Provides
    @Singleton
    fun provideOldDbRepository(dao: OldNoteDao): OldDbRepository {
        return OldDbRepositoryImpl(dao)
    }
}
