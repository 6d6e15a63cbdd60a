/*
 * Fetches the order config on the IO dispatcher, then executeResponse gets callbacks that put its
 * data in mReason or response.msg in mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderViewModel.getOrderConfig() {
    val response = withContext(Dispatchers.IO) { repository.getOrderConfig() }
    executeResponse(response, "getOrderConfig", {
        mReason.value = response.data
    }, {
        mMsg.value = response.msg
    })
}
