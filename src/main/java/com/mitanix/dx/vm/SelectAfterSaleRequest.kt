/*
 * Fetches after-sale data for one order number on the IO dispatcher, then hands the response to
 * the view model.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelectAfterSaleRequest(
    private val model: OrderViewModel,
    private val orderNumber: String
) {
    suspend fun run() {
        val response = withContext(Dispatchers.IO) {
            model.repository.getSelectAfterSale(orderNumber)
        }
        // The success branch stores the response data in mAfterSaleType, and the failure branch
        // stores its msg in mMsg.
        model.executeResponse(
            response, "getSelectAfterSale",
            success = {
                model.mAfterSaleType.value = response.data
            },
            failure = {
                model.mMsg.value = response.msg
            }
        )
    }
}
