package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData

import com.mitanix.dx.model.ComplaintDetail
import com.mitanix.dx.model.HttpResult

internal class ComplaintDetailSuccess(
    private val request: ComplaintDetailRequest,
    private val result: HttpResult<ComplaintDetail>,
) {
    /**
     * The cast throws unless mComplaintDetail is really a MutableLiveData; setValue needs the main
     * thread.
     */
    fun run() {
        (request.model.mComplaintDetail as MutableLiveData).value = result.data
    }
}
