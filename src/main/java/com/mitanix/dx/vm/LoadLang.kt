package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun UserViewModel.loadLang() {
    val response = withContext(Dispatchers.IO) {
        repository.getLang()
    }
    // The cast throws unless mLang is a MutableLiveData; values are set after returning to the
    // caller's context.
    executeResponse(response, "getLang", {
        (mLang as MutableLiveData).value = response.data
    }, {
        mMsg.value = response.msg
    })
}
