/*
 * Loads one page of after-sale records off the main thread, filtered by order number and time
 * range, then gives executeResponse callbacks that fill the orders or message LiveData.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderViewModel.loadAfterSaleList(
    page: Int,
    orderNumber: String,
    startTime: String,
    endTime: String
) {
    val response = withContext(Dispatchers.IO) {
        repository.getAfterSaleList(page, orderNumber, startTime, endTime)
    }
    executeResponse(
        response,
        "getAfterSaleList",
        { mOrders.value = response.data },
        { mMsg.value = response.msg }
    )
}
