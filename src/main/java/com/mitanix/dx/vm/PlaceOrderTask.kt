/*
 * Holds the checkout fields for one order and sends them through the view model's repository
 * placeOrder call, then hands the result to executeResponse with success and error callbacks.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Message
import com.mitanix.dx.model.Tariff
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PlaceOrderTask(
    private val model: PayViewModel,
    private val currency: String,
    private val isBuyNow: String,
    private val addressId: String,
    private val cpf: String,
    private val shipTo: String,
    private val message: List<Message>,
    private val tariff: List<Tariff>
) {
    // Places the order on the IO dispatcher, then lets the view model handle the response.
    suspend fun run() {
        // withContext suspends until placeOrder returns, so the response handling below runs back
        // on the caller's context.
        val result = withContext(Dispatchers.IO) {
            model.repository.placeOrder(
                currency,
                isBuyNow,
                addressId,
                cpf,
                shipTo,
                message,
                tariff
            )
        }
        // Both callbacks close over the same result.
        model.executeResponse(
            result, "placeOrder",
            { model.placeOrderOnSuccess(result) },
            { model.placeOrderOnError(result) }
        )
    }
}
