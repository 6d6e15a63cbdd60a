package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun OrderViewModel.getOrderMessage(orderId: Int) {
    val result = withContext(Dispatchers.IO) { repository.getOrderMessage(orderId) }
    // Unchecked cast: only the MutableLiveData class is verified at runtime, not its type
    // argument.
    executeResponse(result, tag = "getOrderMessage", block = {
        (mMsgList as MutableLiveData<Any?>).value = result.data
    }, error = {
        mMsg.value = result.msg
    })
}
