/*
 * Holds the order figures behind a complaint, with every money amount kept as the String that
 * arrives in JSON.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key accuse_reason fills items, a list of Reason. If Gson builds this class without
 * calling its constructor, the ArrayList default is skipped, so an absent key leaves items null.
 */
data class ComplaintDetail(
    @SerializedName("order_number") var orderNumber:String,
    @SerializedName("store_name") var storeName:String,
    @SerializedName("currency_value") var currencyValue:String,
    @SerializedName("receivable_shipping_fee") var shippingFee:String,
    @SerializedName("discount_total") var discount:String,
    @SerializedName("total_amount") var total:String,
    @SerializedName("create_on") var createOn:Long,
    @SerializedName("customer_name") var customerName:String,
    @SerializedName("accuse_reason") var items:List<Reason> = ArrayList()
)
