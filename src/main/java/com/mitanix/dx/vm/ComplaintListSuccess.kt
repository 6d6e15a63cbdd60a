/*
 * Replaces the model's mComplaintList with a successful result's data, so each page load
 * overwrites the earlier list rather than appending to it.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.ComplaintList
import com.mitanix.dx.model.HttpResult

internal class ComplaintListSuccess(
    private val request: ComplaintListRequest,
    private val result: HttpResult<ComplaintList>,
) {
    /**
     * setValue needs the main thread.
     */
    fun run() {
        request.model.mComplaintList.value = result.data
    }
}
