/*
 * Calls repository.subscribe on the IO dispatcher, then gives executeResponse callbacks that store
 * result.data in mSubscribe or result.msg in mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserViewModel.subscribe() {
    val result = withContext(Dispatchers.IO) { repository.subscribe() }
    executeResponse(
        result,
        "subscribe",
        {
            mSubscribe.value = result.data
        },
        {
            mMsg.value = result.msg
        }
    )
}
