package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderViewModel.getComplaintList(page: Int, reason: Int, status: Int) {
    val response = withContext(Dispatchers.IO) { repository.getComplaintList(page, reason, status) }
    executeResponse(response, "getComplaintList", {
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            mComplaintList.value = response.data
        } else {
            mComplaintList.value!!.items += response.data.items
            // Reassign the same list so observers see the appended page.
            mComplaintList.value = mComplaintList.value
        }
    }, {
        // A failed later page leaves the pages already loaded for the next one to append to.
        if (page == 1) mComplaintList.value = null
        mMsg.value = response.msg
    })
}
