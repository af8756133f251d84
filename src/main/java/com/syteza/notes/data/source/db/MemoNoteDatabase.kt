/*
 * Opens an existing memo database at a fixed path under the app's data directory, and yields null
 * when that file is missing. One shared instance is created under a lock. Room then moves the
 * file's schema to version 9 through the listed migrations.
 */
package com.syteza.notes.data.source.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.syteza.notes.data.entity.MemoNote
import com.syteza.notes.data.source.db.dao.MemoNoteDao
import com.syteza.notes.data.utils.MemoMigrateHelper
import com.syteza.notes.utils.Logger

import java.io.File

@Database(
    entities = [MemoNote::class],
    version = 9, exportSchema = false // 关闭导出schema文件的开关
)
abstract class MemoNoteDatabase : RoomDatabase() {
    abstract fun memoNoteDao(): MemoNoteDao

    companion object {
        private const val databaseName = "/styluspen/databases/note_database"

        @Volatile
        private var instance: MemoNoteDatabase? = null

        // 使用单例模式创建数据库实例
        fun getInstance(context: Context): MemoNoteDatabase? {
            // Double-checked locking: the second null check stops two threads from both building a
            // database. A null result is stored as well, so later calls redo the file check.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        // 使用 Room 构建数据库，并执行迁移
        private fun buildDatabase(context: Context): MemoNoteDatabase? {
            val name = context.dataDir.toString() + databaseName
            // Checked first because Room would otherwise create a new, empty database at this path
            // when it is opened.
            if (!File(name).exists()) {
                Logger.d("Memo 的数据库文件不存在")
                return null
            }
            Logger.d("存在Memo数据文件，需要走数据导入流程")
            // Steps run in both directions between versions 1 and 8, so Room can chain them from
            // the file's version, e.g. a file at 5 runs 5 to 6, 6 to 7, 7 to 8 and then 8 to 9.
            return Room.databaseBuilder(context, MemoNoteDatabase::class.java, name)
                .addMigrations(
                    MemoMigrateHelper.MIGRATION_1_2,
                    MemoMigrateHelper.MIGRATION_2_3,
                    MemoMigrateHelper.MIGRATION_3_4,
                    MemoMigrateHelper.MIGRATION_4_5,
                    MemoMigrateHelper.MIGRATION_5_6,
                    MemoMigrateHelper.MIGRATION_6_7,
                    MemoMigrateHelper.MIGRATION_2_1,
                    MemoMigrateHelper.MIGRATION_3_2,
                    MemoMigrateHelper.MIGRATION_4_3,
                    MemoMigrateHelper.MIGRATION_5_4,
                    MemoMigrateHelper.MIGRATION_6_5,
                    MemoMigrateHelper.MIGRATION_7_6,
                    MemoMigrateHelper.MIGRATION_7_8,
                    MemoMigrateHelper.MIGRATION_8_7,
                    // version 9 kept version 8's note table, so the step changes nothing
                    object : Migration(8, 9) {
                        override fun migrate(db: SupportSQLiteDatabase) {}
                    }
                )
                .build()
        }
    }
}
