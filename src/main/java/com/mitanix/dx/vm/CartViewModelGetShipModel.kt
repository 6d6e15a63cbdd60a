package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CartViewModel.getShipModel(
    spu: String,
    sku: String,
    qty: String,
    shipTo: String,
    currency: String
) {

    // The request runs on the IO dispatcher; the result is handled after returning to the caller's
    // context.
    val response = withContext(Dispatchers.IO) {
        getShipModelResponse(spu, sku, qty, shipTo, currency)
    }

    executeResponse(response, "getShipModel",
        success = {
            onShipModelSuccess(response)
        },
        failure = {
            onShipModelError(response)
        })

}
