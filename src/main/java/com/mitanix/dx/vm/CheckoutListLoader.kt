/*
 * Loads checkout list data on the IO dispatcher, then hands the result to the model's
 * executeResponse with one callback storing the cart data and one storing the message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CheckoutListLoader(
    private val model: PayViewModel,
    private val isBuyNow: String,
    private val shipTo: String
) {

    suspend fun load() {

        // withContext resumes on the caller's dispatcher, so the model fields below are set
        // outside the IO pool.
        val result = withContext(Dispatchers.IO) {
            model.repository.getCheckoutListData(isBuyNow, shipTo)
        }

        model.executeResponse(
            result,
            "getCheckoutListData",
            {
                model.mCart.value = result.data
            },
            {
                model.mMsg.value = result.msg
            }
        )
    }
}
