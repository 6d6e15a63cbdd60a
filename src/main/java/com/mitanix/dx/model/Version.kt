/*
 * Carries the version_update number from JSON, or zero when none is given.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Version(@SerializedName("version_update")
                   var version: Int = 0)
