/*
 * Builds a suspend block, run only when a caller launches it, that fetches the shipping-method
 * model off the caller's thread, then lets executeResponse pick which value to publish.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun CartViewModel.getShipModelBlock(
    spu: String,
    sku: String,
    qty: String,
    shipTo: String,
    currency: String
): suspend CoroutineScope.() -> Unit = {

    val response = withContext(Dispatchers.IO) {
        // The five string arguments are passed through unchanged.
        repository.getShipModel(spu, sku, qty, shipTo, currency)
    }

    executeResponse(response, "getShipModel",
        success = {
            mGetShippingMethodModel.value = response.data
        },
        failure = {
            mMsg.value = response.msg
        })

}
