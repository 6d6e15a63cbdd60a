/*
 * Room row in spu_table that records one viewed product SPU string.
 */
package com.mitanix.dx.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "spu_table")
class ViewedHistory {

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var spu: String = ""
}
