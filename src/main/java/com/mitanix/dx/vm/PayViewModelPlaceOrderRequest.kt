package com.mitanix.dx.vm

/**
 * placeOrder calls this inside withContext(Dispatchers.IO), keeping the repository call off the
 * main thread.
 */
internal suspend fun PayViewModel.placeOrderRequest(currency: String,isBuyNow: String,addressId: String,cpf: String,shipTo: String,message: MutableList<String>?,tariff: MutableList<String>?) =
    repository.placeOrder(currency,isBuyNow,addressId,cpf,shipTo,message,tariff)
