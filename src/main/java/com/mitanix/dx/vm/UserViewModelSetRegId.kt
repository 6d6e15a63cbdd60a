/*
 * Calls repository.setRegId on the IO dispatcher, then gives executeResponse callbacks that set
 * mFcmTokenUpload to true or copy result.msg into mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserViewModel.setRegId(customerId: String, token: String) {
    val result = withContext(Dispatchers.IO) { repository.setRegId(customerId, token) }
    executeResponse(
        result,
        "setRegId",
        { mFcmTokenUpload.value = true },
        { mMsg.value = result.msg }
    )
}
