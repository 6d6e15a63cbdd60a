package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载配送方式。
 */
suspend fun DetailViewModel.getShipModelRequest(
    spu: String,
    sku: String,
    qty: String,
    shipTo: String,
    currency: String,
) {
    val response = withContext(Dispatchers.IO) {
        repository.getShipModel(spu, sku, qty, shipTo, currency)
    }
    // setValue must run on the main thread, so this writes only after
    // withContext returns from IO.
    executeResponse(response, "getShipModel", {
        mShippingMethodModel.value = response.data
    }) {
        mMsg.value = response.msg
    }
}
