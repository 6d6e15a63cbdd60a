/*
 * Coordinates one complaint-detail load: the fetch runs on the IO dispatcher, and executeResponse
 * picks the success or failure step for the result.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ComplaintDetailRequest(
    val model: OrderViewModel,
    val orderNumber: String,
) {
    suspend fun run() {
        // Only the fetch runs on IO; once withContext returns, the value writes in either step
        // happen on the calling dispatcher.
        val result = withContext(Dispatchers.IO) { ComplaintDetailFetch(this@ComplaintDetailRequest).run() }
        model.executeResponse(
            response = result,
            tag = "getComplaintDetail",
            success = { ComplaintDetailSuccess(this@ComplaintDetailRequest, result).run() },
            failure = { ComplaintDetailFailure(this@ComplaintDetailRequest, result).run() },
        )
    }
}
