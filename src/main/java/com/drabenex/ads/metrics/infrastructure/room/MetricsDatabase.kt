/*
 * Room database holding TrackedEventRoom rows, handed out as one instance shared across the
 * process through getInstance.
 */
package com.drabenex.ads.metrics.infrastructure.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TrackedEventRoom::class], version = 1, exportSchema = false)
internal abstract class MetricsDatabase : RoomDatabase() {

    abstract fun trackedEventDao(): TrackedEventDao

    companion object {
        @Volatile
        private var INSTANCE: MetricsDatabase? = null
        private const val DATABASE_NAME = "metrics_database"

        /**
         * The volatile read skips the lock once the database exists; the recheck inside
         * synchronized ensures concurrent first callers build only one database. The application
         * context is used so that no Activity is held.
         */
        fun getInstance(context: Context): MetricsDatabase =
            INSTANCE ?: synchronized(this) {
                // If the schema version changes without a migration, the tables are dropped and
                // recreated, losing stored events.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, MetricsDatabase::class.java, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
