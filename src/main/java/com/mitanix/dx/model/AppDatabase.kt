/*
 * A Room database with tables for Word, ViewedHistory and CouponId at schema version 2, shared
 * across the process as one instance. getDatabase builds that instance once under a lock and
 * caches it in INSTANCE. The build registers an open callback and the 1→2 migration. Each time the
 * database opens, the callback runs populateDatabase on an IO coroutine in the caller's scope.
 */
package com.mitanix.dx.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(entities = [Word::class, ViewedHistory::class, CouponId::class],
    version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun wordDao(): WordDao
    abstract fun viewedHistoryDao(): ViewedHistoryDao
    abstract fun couponIdDao(): CouponIdDao

    private class DatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {

        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            // If INSTANCE has not been assigned yet when the database opens, no population job is
            // launched.
            INSTANCE?.let { database ->
                scope.launch(Dispatchers.IO) {
                    populateDatabase(database.wordDao())
                }
            }
        }

        // No initial data is seeded when the database opens.
        fun populateDatabase(wordDao: WordDao) {
        }
    }
    companion object {
        /**
         * Volatile makes a write to INSTANCE visible to threads that read it without taking the
         * lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(
            context: Context,
            scope: CoroutineScope
        ): AppDatabase {
            // A cached instance is returned without locking, and only a null INSTANCE leads into
            // the synchronized build.
            return INSTANCE ?: synchronized(this) {
                // Passing the application context keeps the long-lived singleton from holding on
                // to an Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "app_database"

                )
                    .addCallback(DatabaseCallback(scope))
                    .addMigrations(object : Migration(1, 2) {
                        // The builder has no destructive fallback, so without this migration a
                        // version 1 database could not be opened at version 2.
                        override fun migrate(database: SupportSQLiteDatabase ) {
                            // 升级数据库时候需要执行的SQL语句
                            database.execSQL("CREATE TABLE couponId_table(couponId INTEGER NOT NULL,id INTEGER NOT NULL,PRIMARY KEY(id))")
                        }
                    })
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
