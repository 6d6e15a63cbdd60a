package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IsWishLoader(private val model: DetailViewModel, private val spu: String) {
    suspend fun load() {
        val result = withContext(Dispatchers.IO) {
            model.repository.isWish(spu)
        }
        // The cast throws if mWish isn't a MutableLiveData; setting its value afterwards needs
        // load called on the main thread.
        model.executeResponse(result, "getWishList", {
            (model.mWish as MutableLiveData).value = result.data
        }, {
            model.mMsg.value = result.msg
        })
    }
}
