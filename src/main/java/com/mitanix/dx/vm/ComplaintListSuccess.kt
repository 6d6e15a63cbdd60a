package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData

import com.mitanix.dx.model.ComplaintList
import com.mitanix.dx.model.HttpResult

internal class ComplaintListSuccess(
    private val request: ComplaintListRequest,
    private val result: HttpResult<ComplaintList>,
) {
    /**
     * The cast throws unless mComplaintList is really a MutableLiveData; setValue needs the main
     * thread.
     */
    fun run() {
        (request.model.mComplaintList as MutableLiveData).value = result.data
    }
}
