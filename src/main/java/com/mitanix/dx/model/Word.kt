/*
 * Room entity for word_table; id 0 lets Room generate the key on insert.
 */
package com.mitanix.dx.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "word_table")
class Word {

    @PrimaryKey(autoGenerate = true)
    var id = 0

    var value = ""
}
