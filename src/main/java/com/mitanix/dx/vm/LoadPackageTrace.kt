/*
 * Fetches the trace for a tracking number on the IO dispatcher, then gives executeResponse lambdas
 * that set mTracking from the data or mMsg from the message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderViewModel.loadPackageTrace(trackingNumber: String) {
    val result = withContext(Dispatchers.IO) { repository.getPackageTrace(trackingNumber) }
    executeResponse(result, "getPackageTrace", { mTracking.value=result.data }, { mMsg.value=result.msg })
}
