/*
 * Fetches message types on the IO dispatcher, then executeResponse gets callbacks that store them
 * in mMessageTypeList or show response.msg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderViewModel.loadMessageType() {
    val response = withContext(Dispatchers.IO) { repository.getMessageType() }
    executeResponse(response, "getMessageType", {
        mMessageTypeList.value = response.data
    }, {
        mMsg.value = response.msg
    })
}
