package com.mitanix.dx.utils

import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.other.toJsonString

object PayUtil {

    /**
     * The JSON body of submitPay. [token] is the pay token: placeOrder's result at checkout, the
     * repetitionPay token when paying an existing order (then [orderNumber] is its master number).
     * [creditCard] is set for card payments.
     */
    fun getPayString(
        payName: String, cpf: String, bankOrBic: String, addressId: String, country: String, currency: String,
        channelName: String, isBuyNow: String, token: String, orderNumber: String, creditCard: CreditCard? = null
    ): String = mapOf(
        "PayName" to payName,
        "CPF" to cpf,
        "BankOrBic" to bankOrBic,
        "AddressId" to addressId,
        "Country" to country,
        "Currency" to currency,
        "ChannelName" to channelName,
        "IsBuyNow" to isBuyNow,
        "Token" to token,
        "OrderNumber" to orderNumber,
        "CreditCard" to creditCard
    ).toJsonString()
}
