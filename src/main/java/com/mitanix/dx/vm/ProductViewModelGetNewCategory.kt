package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductViewModel.`getNewCategory`() {
    val response = withContext(Dispatchers.IO) {
        repository.getNewCategory()
    }
    // The cast throws ClassCastException unless mCategory actually holds a MutableLiveData, and
    // the value is set on the caller's thread.
    executeResponse(
        response,
        tag = "getNewCategory",
        success = { (mCategory as MutableLiveData).value = response.data },
        failure = { mMsg.value = response.msg }
    )
}
