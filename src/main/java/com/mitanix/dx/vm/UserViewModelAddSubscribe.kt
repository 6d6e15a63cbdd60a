/*
 * Calls repository.addSubscribe with no arguments on Dispatchers.IO, then passes executeResponse
 * handlers that set mAddSubscribe true or copy result.msg into mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 添加订阅：IO -> repository.addSubscribe -> executeResponse */
internal suspend fun UserViewModel.runAddSubscribe() {
    val result = withContext(Dispatchers.IO) {
        repository.addSubscribe()
    }
    executeResponse(
        result,
        "addSubscribe",
        { mAddSubscribe.value = true },
        { mMsg.value = result.msg }
    )
}
