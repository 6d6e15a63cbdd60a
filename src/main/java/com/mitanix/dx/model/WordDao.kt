/*
 * Room DAO with suspending calls on word_table; getAllWords returns rows sorted by value
 * ascending.
 */
package com.mitanix.dx.model

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface WordDao {

    @Query("SELECT * FROM word_table ORDER BY value ASC")
    suspend fun getAllWords(): List<Word>

    @Insert
    suspend fun insert(word: Word)


    /**
     * Room matches the row to delete by its primary key id.
     */
    @Delete
    suspend fun delete(word: Word)

    @Query("DELETE FROM word_table")
    suspend fun deleteAll()
}
