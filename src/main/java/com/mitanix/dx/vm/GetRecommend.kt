/*
 * Fetches recommendations on the IO dispatcher, then passes the response to executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.getRecommend() {
    val result = withContext(Dispatchers.IO) {
        repository.getRecommend()
    }
    // The data setter targets mRecommend, and the message setter targets mMsg.
    executeResponse(result, "getRecommend", { mRecommend.value = result.data }, { mMsg.value = result.msg })
}
