/*
 * Fetches one order's details by orderId on the IO dispatcher and passes the response with two
 * callbacks to executeResponse, tagged "getOrderInfo".
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.loadOrderInfo(orderId: Int) {
    val response = withContext(Dispatchers.IO) {
        // orderId reaches the repository unchanged, because this function does no range check.
        repository.getOrderInfo(orderId)
    }
    executeResponse(
        response,
        "getOrderInfo",
        {
            mOrderInfo.value = response.data
        },
        {
            mMsg.value = response.msg
        }
    )
}
