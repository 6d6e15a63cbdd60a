/*
 * Room queries on couponId_table that list all rows by ascending key, insert one row, delete by
 * row key rather than coupon id, or clear the table.
 */
package com.mitanix.dx.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface CouponIdDao {
    
    @Query("SELECT * FROM couponId_table ORDER BY id ASC")
    suspend fun getAllCouponId(): List<CouponId>
    
    @Insert
    suspend fun insert(couponId: CouponId)
    
    @Query("DELETE FROM couponId_table WHERE id = :id")
    suspend fun delete(id: Int)
    
    @Query("DELETE FROM couponId_table")
    suspend fun deleteAll()
}
