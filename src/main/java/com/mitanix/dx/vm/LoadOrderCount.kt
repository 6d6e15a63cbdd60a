package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.loadOrderCount() {
    // The IO switch ends before executeResponse, so the value setters below run on the calling
    // dispatcher, not IO.
    val response = withContext(Dispatchers.IO) {
        repository.getOrderCount()
    }
    executeResponse(
        response,
        "getOrderCount",
        {
            // mCounts is exposed read-only, so it is cast back to its mutable type here
            (mCounts as MutableLiveData<Any?>).value = response.data
        },
        {
            mMsg.value = response.msg
        }
    )
}
