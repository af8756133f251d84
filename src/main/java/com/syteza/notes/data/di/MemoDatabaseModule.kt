/*
 * Provides the memo database as a nullable singleton, its DAO and a singleton MemoDbRepository.
 * When getInstance returns null, the safe call makes the DAO null too, and the repository is still
 * created with that null DAO.
 */
package com.syteza.notes.data.di

import android.content.Context

import com.syteza.notes.data.repository.MemoDbRepository
import com.syteza.notes.data.repository.MemoDbRepositoryImpl
import com.syteza.notes.data.source.db.MemoNoteDatabase
import com.syteza.notes.data.source.db.dao.MemoNoteDao

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
class MemoDatabaseModule {
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): MemoNoteDatabase? {
        return MemoNoteDatabase.getInstance(context)
    }

    @Provides
    fun provideNoteDao(appDatabase: MemoNoteDatabase?) : MemoNoteDao? {
        return appDatabase?.memoNoteDao()
    }

    @Provides
    @Singleton
    fun provideMemoDbRepository(dao: MemoNoteDao?): MemoDbRepository {
        return MemoDbRepositoryImpl(dao)
    }
}
