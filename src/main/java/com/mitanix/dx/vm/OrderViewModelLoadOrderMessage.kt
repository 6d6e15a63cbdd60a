/*
 * Fetches an order's messages on IO, then posts them to mMsgList, or the server message to mMsg on
 * failure.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.loadOrderMessage(orderId: Int) {
    val result = withContext(Dispatchers.IO) { repository.getOrderMessage(orderId) }
    executeResponse(result, tag = "getOrderMessage", success = {
        mMsgList.value = result.data
    }, failure = {
        mMsg.value = result.msg
    })
}
