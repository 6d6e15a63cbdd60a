/*
 * Places an order through placeOrderRequest on the IO dispatcher, then passes the response to
 * executeResponse with placeOrderOnSuccess and placeOrderOnError as handlers.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.viewModelScope
import com.mitanix.dx.model.Message
import com.mitanix.dx.model.Tariff
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun PayViewModel.placeOrder(currency: String,isBuyNow: String,addressId: String,cpf: String,shipTo: String,message: List<Message>,tariff: List<Tariff>) = viewModelScope.launch {
    val response = withContext(Dispatchers.IO) {
        placeOrderRequest(currency,isBuyNow,addressId,cpf,shipTo,message,tariff)
    }
    // Both handlers run on viewModelScope's main dispatcher once withContext returns, so the
    // assignments stay off the IO thread.
    executeResponse(response, "placeOrder", {placeOrderOnSuccess(response)},{placeOrderOnError(response)})
}
