package com.normetor.ottfs.offline.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.normetor.ottfs.offline.db.entity.DownloadEntity;

/**
 * The downloads table: one row per download, keyed by its id.
 */
@Dao
public interface DaoBase {
    /** Inserts or replaces the row; returns its id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long save(DownloadEntity entity);

    @Query("SELECT * FROM downloads WHERE id = :id")
    DownloadEntity get(int id);

    @Delete
    void delete(DownloadEntity entity);
}
