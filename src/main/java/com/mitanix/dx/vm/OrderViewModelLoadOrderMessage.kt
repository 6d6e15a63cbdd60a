package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.loadOrderMessage(orderId: Int) {
    val result = withContext(Dispatchers.IO) { repository.getOrderMessage(orderId) }
    // Unchecked cast: only the MutableLiveData class is verified at runtime, not its type
    // argument.
    executeResponse(result, tag = "getOrderMessage", success = {
        (mMsgList as MutableLiveData<Any?>).value = result.data
    }, failure = {
        mMsg.value = result.msg
    })
}
