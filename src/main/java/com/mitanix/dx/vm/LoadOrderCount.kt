/*
 * Loads the order counts on the IO dispatcher, then passes the response and two callbacks to
 * executeResponse under the tag "getOrderCount".
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.loadOrderCount() {
    val response = withContext(Dispatchers.IO) {
        repository.getOrderCount()
    }
    executeResponse(
        response,
        "getOrderCount",
        {
            mCounts.value = response.data
        },
        {
            // This lambda writes to mMsg, the same field the config and info loaders use.
            mMsg.value = response.msg
        }
    )
}
