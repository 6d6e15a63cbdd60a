/*
 * Switches one cart item's shipping method: the repository call runs on IO, then executeResponse
 * routes the result either to publishing the returned cart into mCart or to posting its message
 * into mMsg.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CartViewModel.changeShippingMethod(
    shipModel: String, storeId: Int, productId: String,
    sku: String, qty: Int, from: String, isBuyNow: String
) {
    // Resumes on the caller's dispatcher once the request ends, so the LiveData writes below run
    // there, not on IO.
    val result = withContext(Dispatchers.IO) {
        repository.changeShippingMethod(
            shipModel, storeId, productId, sku, qty, from, isBuyNow
        )
    }

    executeResponse(result, "changeShippingMethod", {
        onChangeShippingMethodSuccess(result) }, {
        onChangeShippingMethodFailure(result) })
}

internal fun CartViewModel.onChangeShippingMethodSuccess(result: HttpResult<*>) {
    // The updated cart comes back with the response.
    (mCart as MutableLiveData<Any?>).value = result.data
}

internal fun CartViewModel.onChangeShippingMethodFailure(result: HttpResult<*>) {
    mMsg.value = result.msg
}
