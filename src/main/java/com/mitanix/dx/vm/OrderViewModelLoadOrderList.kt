package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.loadOrderList(
    page: Int,
    status: String,
    branchStatus: String,
    orderNumber: String,
    startTime: String,
    endTime: String
) {
    val result = withContext(Dispatchers.IO) {
        repository.getOrderList(
            page,
            status,
            branchStatus,
            orderNumber,
            startTime,
            endTime
        )
    }
    // The cast lets result.data be stored as is; at runtime only MutableLiveData is checked, never
    // its type argument.
    executeResponse(result, tag = "getOrderList", success = {
        (mOrders as MutableLiveData<Any?>).value = result.data
    }, failure = {
        mMsg.value =result.msg
    })
}
