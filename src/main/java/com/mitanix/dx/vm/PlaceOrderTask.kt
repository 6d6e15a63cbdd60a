package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PlaceOrderTask(
    private val model: PayViewModel,
    private val currency: String,
    private val isBuyNow: String,
    private val addressId: String,
    private val cpf: String,
    private val shipTo: String,
    private val message: List<CartItem.ShopMessage>,
    private val tariff: List<CartItem.TariffFeature>
) {
    // Places the order on the IO dispatcher, then lets the view model handle the response.
    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            // message and tariff are converted by model.getListData inside the IO block, so that
            // work also runs off the caller's dispatcher.
            model.repository.placeOrderResponse(
                currency,
                isBuyNow,
                addressId,
                cpf,
                shipTo,
                model.getListData(message),
                model.getListData(tariff)
            )
        }
        // Called only after withContext returns, so it runs back on the caller's dispatcher.
        model.executeResponse(
            result, "placeOrder",
            { model.placeOrderSuccess(result) },
            { model.placeOrderFailure(result) }
        )
    }
}
