/*
 * Holds one shipping option that Gson reads from keys such as Cost, ShippingService and
 * CountryCode, plus a selection flag declared outside the constructor.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and
 * shippingFee starts at 2 when none is given; isSelect sits in the body, so equals, hashCode, copy
 * and toString ignore it.
 */
data class ShippingMethodModel(@SerializedName("EstimatedDeliveryTime")
                               var deliveryTime: String = "",
                               @SerializedName("Cost")
                               var cost: String = "",
                               @SerializedName("TrackingInformation")
                               var tracking: String = "",
                               @SerializedName("ShippingService")
                               var shippingService: String = "",
                               @SerializedName("CountryCode")
                               var countryCode: String = "",
                               @SerializedName("CountryName")
                               var countryName: String = "",
                               @SerializedName("ShippingFee")
                               var shippingFee: Int = 2) { var isSelect: Boolean = false}
