/*
 * Order counts per status that Gson reads from a JSON object keyed by numeric status codes, with
 * one field for each status in the comments below.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Counts(
        //按订单状态统计数量
        /** 所有 **/
        @SerializedName("0")
        var all: Int,

        /** 待支付 **/
        @SerializedName("100")
        var unpaid: Int,

        /** 待发货 **/
        @SerializedName("400")
        var toBeShipped: Int,

        /** 运送中 **/
        @SerializedName("600")
        var shipped: Int,

        /** 待评价 **/
        @SerializedName("900")
        var review: Int,

        /** 纠纷中 **/
        @SerializedName("1800")
        var dispute: Int
)
