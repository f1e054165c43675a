/*
 * Room data-access interface for HistoryData rows: one plain insert and one query that reads back
 * a single phone's rows.
 */
package com.evvarel.photo.repair.main.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.evvarel.photo.repair.main.core.model.HistoryData;

import java.util.List;

@Dao
public interface HistoryDao {
    @Insert
    void insert(HistoryData historyData);

    /** The phone's rows, newest first. */
    @Query("SELECT * FROM HistoryData WHERE phone = :phone ORDER BY updatedAt DESC")
    List<HistoryData> getHistoryByPhone(String phone);
}
