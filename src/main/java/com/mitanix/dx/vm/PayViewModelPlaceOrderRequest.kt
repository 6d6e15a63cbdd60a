/*
 * Passes every order argument unchanged to repository.placeOrder; as a suspend function, it runs
 * in whatever context its caller chooses.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Message
import com.mitanix.dx.model.Tariff

internal suspend fun PayViewModel.placeOrderRequest(currency: String,isBuyNow: String,addressId: String,cpf: String,shipTo: String,message: List<Message>,tariff: List<Tariff>) =
    repository.placeOrder(currency,isBuyNow,addressId,cpf,shipTo,message,tariff)
