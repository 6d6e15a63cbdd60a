/*
 * Fetches one page of orders with the given filters on the IO dispatcher. executeResponse then
 * posts the data to mOrders, or the server message to mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.loadOrderList(
    page: Int,
    status: String,
    branchStatus: String,
    orderNumber: String,
    startTime: String,
    endTime: String
) {
    val result = withContext(Dispatchers.IO) {
        repository.getOrderList(
            page,
            status,
            branchStatus,
            orderNumber,
            startTime,
            endTime
        )
    }
    executeResponse(result, tag = "getOrderList", success = {
        mOrders.value = result.data
    }, failure = {
        mMsg.value =result.msg
    })
}
