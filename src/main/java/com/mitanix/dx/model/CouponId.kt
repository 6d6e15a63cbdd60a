package com.mitanix.dx.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "couponId_table")
class CouponId {

    /**
     * Room assigns this on insert while it is 0. It is separate from couponId.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    
    var couponId: Int = 0
}
