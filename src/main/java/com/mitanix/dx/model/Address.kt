/*
 * Holds a customer address that Gson fills from JSON written with either PascalCase or snake_case
 * keys, and that Android components can pass to each other as a Parcelable.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes only the constructor properties into the Parcel. Gson reads either the value
 * key or any alternate, but writes only the value key, so addressID goes out as "AddressID" even
 * when it came in as "address_id".
 */
@Parcelize
data class Address(
    @SerializedName(value = "AddressID", alternate = ["address_id"])
    var addressID: Int = 0,
    @SerializedName(value = "CustomerID")
    var customerID: Int = 0,
    @SerializedName(value = "Street1", alternate = ["street1"])
    var street1: String = "",
    @SerializedName(value = "Street2", alternate = ["street2"])
    var street2: String = "",
    @SerializedName(value = "City", alternate = ["city"])
    var city: String = "",
    @SerializedName(value = "Province", alternate = ["state"])
    var province: String = "",
    @SerializedName(value = "Country", alternate = ["country"])
    var country: String = "",
    @SerializedName(value = "CountryCode", alternate = ["country_code"])
    var countryCode: String = "",
    @SerializedName(value = "Mobile", alternate = ["mobile"])
    var mobile: String = "",
    @SerializedName(value = "Phone")
    var phone: String = "",
    @SerializedName(value = "CPF", alternate = ["cpf"])
    var cpf: String = "",
    @SerializedName(value = "Email", alternate = ["email"])
    var email: String = "",
    @SerializedName(value = "PostalCode", alternate = ["postal_code"])
    var postalCode: String = "",
    @SerializedName(value = "FirstName", alternate = ["first_name"])
    var firstName: String = "",
    @SerializedName(value = "LastName", alternate = ["last_name"])
    var lastName: String = "",
    @SerializedName(value = "ProvinceCode", alternate = ["state_code"])
    var provinceCode: String = "",
    @SerializedName(value = "CityCode", alternate = ["city_code"])
    var cityCode: String = "",
    @SerializedName(value = "IsDefault")
    var isDefault: Int = 0
) : Parcelable {
    // Marked to be skipped by the Parcel, so a copy restored from a Parcel starts with false here.
    @IgnoredOnParcel
    var isSelect: Boolean = false

    // Also left out of the Parcel, and left out of equals, hashCode and copy because it is
    // declared outside the primary constructor.
    @IgnoredOnParcel
    var isDel: Boolean = false
}
