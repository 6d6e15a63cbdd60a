/*
 * Requests the new categories on Dispatchers.IO and passes the response to executeResponse, which
 * stores its data in mCategory on success or its message in mMsg on failure.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductViewModel.`getNewCategory`() {
    val response = withContext(Dispatchers.IO) {
        repository.getNewCategory()
    }
    // The value is set on the caller's thread.
    executeResponse(
        response,
        tag = "getNewCategory",
        success = { mCategory.value = response.data },
        failure = { mMsg.value = response.msg }
    )
}
