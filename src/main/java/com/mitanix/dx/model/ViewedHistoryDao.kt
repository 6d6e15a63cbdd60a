/*
 * Room DAO for spu_table whose suspend queries insert a row, delete all rows or one by id, and
 * list every row.
 */
package com.mitanix.dx.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ViewedHistoryDao {

    @Insert
    suspend fun insert(viewedHistory: ViewedHistory)

    @Query("DELETE FROM spu_table")
    suspend fun deleteAll()

    /**
     * Rows come back in ascending id order, oldest first.
     */
    @Query("SELECT * FROM spu_table ORDER BY id ASC")
    suspend fun getAllSpu(): List<ViewedHistory>

    @Query("DELETE FROM spu_table WHERE id = :id")
    suspend fun delete(id: Int)

}
