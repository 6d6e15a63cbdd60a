package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IsWishLoader(private val model: DetailViewModel, private val spu: String) {
    suspend fun load() {
        val result = withContext(Dispatchers.IO) {
            model.repository.isWish(spu)
        }
        // Setting mWish's value afterwards needs load called on the main thread.
        model.executeResponse(result, "getWishList", {
            model.mWish.value = result.data
        }, {
            model.mMsg.value = result.msg
        })
    }
}
