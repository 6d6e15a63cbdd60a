package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun UserViewModel.loadLang() {
    val response = withContext(Dispatchers.IO) {
        repository.getLang()
    }
    // Values are set after returning to the caller's context.
    executeResponse(response, "getLang", {
        mLang.value = response.data
    }, {
        mMsg.value = response.msg
    })
}
