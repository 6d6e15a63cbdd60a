/*
 * Loads cart-related products for one spu on the IO dispatcher, then routes the result through the
 * model's executeResponse with success and failure callbacks.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CartRelatedProductRequest(
    val model: OrderViewModel,
    val spu: String,
) {
    suspend fun run() {
        // After withContext returns, work resumes on the calling dispatcher rather than IO, so
        // both callbacks run there.
        val result = withContext(Dispatchers.IO) { model.cartRelatedProductResponse(spu) }
        model.executeResponse(
            response = result,
            tag = "getCartRelatedProduct",
            success = { model.cartRelatedProductSuccess(result) },
            failure = { model.cartRelatedProductFailure(result) },
        )
    }
}
