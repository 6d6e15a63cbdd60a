/*
 * Stores a successful complaint-detail result's data in the model's mComplaintDetail, replacing
 * whatever value it held.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.ComplaintDetail
import com.mitanix.dx.model.HttpResult

internal class ComplaintDetailSuccess(
    private val request: ComplaintDetailRequest,
    private val result: HttpResult<ComplaintDetail>,
) {
    /**
     * setValue needs the main thread.
     */
    fun run() {
        request.model.mComplaintDetail.value = result.data
    }
}
