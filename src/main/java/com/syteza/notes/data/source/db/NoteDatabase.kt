/*
 * Builds the app's main Room database, with Note and OldNote tables in one file, and shares one
 * instance through a locked lazy getter.
 */
package com.syteza.notes.data.source.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.entity.OldNote
import com.syteza.notes.data.source.db.dao.NoteDao
import com.syteza.notes.data.source.db.dao.OldNoteDao
import com.syteza.notes.data.utils.MigrateHelper

/**
 * 创建数据库
 */
@Database(
    entities = [Note::class, OldNote::class],
    version = DB_VERSION,
    exportSchema = false // 关闭导出schema文件的开关
)
abstract class NoteDatabase : RoomDatabase() {

    abstract fun noteDao(): NoteDao
    abstract fun oldNoteDao(): OldNoteDao

    companion object {

        @Volatile
        private var instance: NoteDatabase? = null

        // 使用单例模式创建数据库实例
        fun getInstance(context: Context): NoteDatabase = instance ?: synchronized(this) {
            instance ?: buildDatabase(context).also { instance = it }
        }

        // 使用 Room 构建数据库
        private fun buildDatabase(context: Context): NoteDatabase {
            // Room throws on main-thread queries by default; this allows them, to suit the
            // blocking DAO calls. Versions 1 to 5 jump straight to 10, while 6 to 9 go one step at
            // a time, e.g. a file at 7 runs 7 to 8, 8 to 9 and then 9 to 10. When no chain reaches
            // the target, the destructive fallback drops and recreates the tables, losing their
            // rows.
            return Room.databaseBuilder(context, NoteDatabase::class.java, DB_NAME)
                .allowMainThreadQueries()
                .addMigrations(
                    MigrateHelper(context).migration1To10,
                    MigrateHelper(context).migration2To10,
                    MigrateHelper(context).migration3To10,
                    MigrateHelper(context).migration4To10,
                    MigrateHelper(context).migration5To10,
                    MigrateHelper(context).migration6To7,
                    MigrateHelper(context).migration7To8,
                    MigrateHelper(context).migration8To9,
                    MigrateHelper(context).migration9To10,
                )
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * Goes through getInstance, so a call before any other use opens the database first.
         */
        fun close(context: Context) {
            getInstance(context).close()
        }
    }
}
