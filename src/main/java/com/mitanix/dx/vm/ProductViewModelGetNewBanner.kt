/*
 * Fetches the banner response on Dispatchers.IO, then hands it to executeResponse, whose callbacks
 * store its data in mBanner or its message in mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductViewModel.`getNewBanner`() {
    val response = withContext(Dispatchers.IO) { repository.getNewBanner() }
    executeResponse(
        response,
        "getNewBanner",
        success = { mBanner.value = response.data },
        failure = { mMsg.value = response.msg }
    )
}
