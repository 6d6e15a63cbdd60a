/*
 * Card model: Gson fills the five annotated constructor fields from JSON, while body fields hold
 * entered card, billing and selection state.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes only primary-constructor properties to the Parcel, so body fields such as
 * isSelect or cardNumber return to their defaults after unparceling.
 */
@Parcelize
data class CreditCard(

    @SerializedName("ID")
    var id : String = "",

    @SerializedName("FirstSixDigits")
    var firstSixDigits : String = "",

    @SerializedName("LastFourDigits")
    var lastFourDigits : String = "",

    @SerializedName("Token")
    var token : String = "",

    @SerializedName("CardHolder")
    var cardHolder : String = ""

) : Parcelable {

    // 是否删除
    var isDel : Boolean = false

    // 是否选中
    var isSelect : Boolean = false

    // 是否免cvv
    var isToken : Boolean = false

    // 卡号
    var cardNumber : String = ""

    // 月份
    var expireMonth : String = ""

    // 年份
    var expireYear : String = ""

    // cvv
    var cvvCode : String = ""

    var firstName : String = ""
    var lastName  : String = ""
    var email  : String = ""
    var street1  : String = ""
    var street2  : String = ""
    var countryCode  : String = ""
    var provinceCode  : String = ""
    var cityCode  : String = ""
    var postalCode  : String = ""
    var phone  : String = ""
    var state  : String = ""
    var city  : String = ""
    /**
     * saveCard is a string flag, not a Boolean, and starts as "0".
     */
    var saveCard : String = "0"
}
