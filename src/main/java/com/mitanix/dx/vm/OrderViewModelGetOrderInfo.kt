/*
 * Loads one order's details on the IO dispatcher, then stores the data on success or the message
 * on failure.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun OrderViewModel.getOrderInfo(orderId: Int) {
    // withContext switches back to the caller's context afterwards, so the assignments below run
    // there.
    val result = withContext(Dispatchers.IO) { repository.getOrderInfo(orderId) }
    executeResponse(result, tag = "getOrderInfo", success = {
        mOrderInfo.value = result.data
    }, failure = {
        mMsg.value = result.msg
    })
}
