package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CartRelatedProductRequest(
    val model: OrderViewModel,
    val spu: String,
) {
    suspend fun run() {
        // Only the fetch runs on the IO dispatcher; handling resumes on the caller's dispatcher
        // after withContext returns.
        val result = withContext(Dispatchers.IO) { CartRelatedProductFetch(this@CartRelatedProductRequest).run() }
        // executeResponse picks which callback runs.
        model.executeResponse(
            result = result,
            errorTag = "getCartRelatedProduct",
            onSuccess = { CartRelatedProductSuccess(this@CartRelatedProductRequest, result).run() },
            onError = { CartRelatedProductFailure(this@CartRelatedProductRequest, result).run() },
        )
    }
}
