package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.getRecommend() {
    val result = withContext(Dispatchers.IO) {
        repository.getRecommend()
    }
    // The cast throws at runtime unless mRecommend holds a MutableLiveData instance.
    executeResponse(result, "getRecommend", { (mRecommend as MutableLiveData).value = result.data }, { mMsg.value = result.msg })
}
