/*
 * Holds the complaint-list paging and filter arguments for one request. ComplaintListFetch runs on
 * IO, then executeResponse routes its result to ComplaintListSuccess or ComplaintListFailure.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ComplaintListRequest(
    val model: OrderViewModel,
    val page: Int,
    val reason: Int,
    val status: Int,
) {
    suspend fun run() {
        val result = withContext(Dispatchers.IO) { ComplaintListFetch(this@ComplaintListRequest).run() }
        model.executeResponse(
            response = result,
            tag = "getComplaintList",
            success = { ComplaintListSuccess(this@ComplaintListRequest, result).run() },
            failure = { ComplaintListFailure(this@ComplaintListRequest, result).run() },
        )
    }
}
