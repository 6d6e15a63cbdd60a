/*
 * Cancels the subscription through repository on the IO dispatcher, then sets mCancelSubscribe to
 * true on success or mMsg to the reply's message on failure.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun UserViewModel.cancelSubscribe() = launch {
    val result = withContext(Dispatchers.IO){repository.cancelSubscribe()}
    executeResponse(
        result,
        "cancelSubscribe",
        success = {
            mCancelSubscribe.value = true
        },
        failure = { mMsg.value = result.msg })
}
