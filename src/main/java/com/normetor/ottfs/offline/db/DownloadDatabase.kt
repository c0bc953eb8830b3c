package com.normetor.ottfs.offline.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.normetor.ottfs.offline.db.dao.DaoBase

@Database
@TypeConverters
internal abstract class DownloadDatabase : RoomDatabase() {
    abstract fun downloadDao(): DaoBase

    companion object {
        /**
         * Volatile so that an instance written by one thread is seen by others.
         */
        @Volatile
        private var instance: DownloadDatabase? = null
    }
}
