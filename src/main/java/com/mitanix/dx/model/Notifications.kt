package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * 通知 列表
 */
data class Notifications(
        @SerializedName("data") var data: List<Notification>? = emptyList()
)
