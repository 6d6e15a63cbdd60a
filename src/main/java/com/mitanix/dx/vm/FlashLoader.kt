/*
 * Fetches the flash data for one page and passes the response to model.executeResponse, with a
 * callback that stores the data and one that stores the message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FlashLoader(
    private val model: HomeViewModel,
    private val page: Int,
) {
    suspend fun load() {
        // The repository call runs on the IO dispatcher; load suspends until it returns and then
        // resumes on the caller's context.
        val response =
            withContext(Dispatchers.IO) { model.repository.getFlash(page) }
        model.executeResponse(response , "getFlash",
            success = { model.mFlash.value = response.data },
            failure = { model.mMsg.value = response.msg })
    }
}
