/*
 * Holds one notification that Gson parses from JSON, with `body` filled from either the "body" or
 * "product_name" key. Its MultiItemEntity item type comes straight from `type`.
 */
package com.mitanix.dx.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * 通知 Model
 */
data class Notification(
        @SerializedName("id") var id: Int = 0,
        @SerializedName("complex_id") var complexId: Int = 0,
        /**
         * 消息类型
         */
        @SerializedName("type") var type: Int = 0,
        /**
         * 是否阅读
         */
        @SerializedName("is_read") var isRead: Int = -1,
        @SerializedName(value = "body", alternate = ["product_name"]) var body: String = "",
        @SerializedName("add_time") var time: Long = 0L,
        @SerializedName("class_name") var className: String = "",
        @SerializedName("title") var title: String = "",
        @SerializedName("order_number") var orderNumber: String = "",
        @SerializedName("activity_url") var activityUrl: String = "",
        @SerializedName("activity_img") var activityImg: String = "") : MultiItemEntity {
    /**
     * Returns the server's type value unchanged, so two notifications share a view type only when
     * their type values match; a default instance reports 0.
     */
    override fun getItemType() = type
}
