package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WishListLoader(private val model: DetailViewModel) {
    suspend fun load() {
        val result = withContext(Dispatchers.IO) {
            model.repository.getWishList()
        }
        // The cast throws if mWishList isn't a MutableLiveData; the write runs back on the calling
        // thread.
        model.executeResponse(result, "getWishList", {
            (model.mWishList as MutableLiveData).value = result.data
        }, {
            model.mMsg.value = result.msg
        })
    }
}
