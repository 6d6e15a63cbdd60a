/*
 * Loads an order's messages on the IO dispatcher, then gives executeResponse lambdas that set
 * mMsgList from the data or mMsg from the message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderViewModel.getOrderMessage(orderId:Int) {
    val result = withContext(Dispatchers.IO) { repository.getOrderMessage(orderId) }
    executeResponse(result, "getOrderMessage", { mMsgList.value = result.data },{ mMsg.value = result.msg })
}
