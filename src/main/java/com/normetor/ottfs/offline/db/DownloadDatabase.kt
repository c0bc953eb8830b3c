/*
 * Declares the Room database holding the downloads table and hands out one shared instance, built
 * on first use.
 */
package com.normetor.ottfs.offline.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.normetor.ottfs.offline.db.converter.ConverterBase
import com.normetor.ottfs.offline.db.dao.DaoBase
import com.normetor.ottfs.offline.db.entity.DownloadEntity

@Database(entities = [DownloadEntity::class], version = 1, exportSchema = false)
@TypeConverters(ConverterBase::class)
internal abstract class DownloadDatabase : RoomDatabase() {
    abstract fun downloadDao(): DaoBase

    companion object {
        @Volatile
        private var instance: DownloadDatabase? = null

        fun getInstance(context: Context): DownloadDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, DownloadDatabase::class.java, "ottfs_downloads.db")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
    }
}
