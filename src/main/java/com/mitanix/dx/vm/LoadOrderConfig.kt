/*
 * Fetches the order config on the IO dispatcher and hands the response to executeResponse under
 * the tag "getOrderConfig".
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.loadOrderConfig() {
    val response = withContext(Dispatchers.IO) {
        repository.getOrderConfig()
    }
    executeResponse(
        response,
        "getOrderConfig",
        {
            // Both lambdas read the captured response directly rather than a value that
            // executeResponse passes in.
            mReason.value = response.data
        },
        {
            mMsg.value = response.msg
        }
    )
}
