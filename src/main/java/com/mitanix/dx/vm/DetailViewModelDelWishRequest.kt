/*
 * Deletes a wish entry by spu, publishing the deleted spu on success or the server message on
 * failure.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailViewModel.delWishRequest(spu: String) {
    val result = withContext(Dispatchers.IO) {
        repository.delWish(spu)
    }
    executeResponse(
        result,
        tag = "delWish",
        success = { mDelWish.value = spu.toInt() },
        failure = { mMsg.value = result.msg })
}
