/*
 * Loads the wish list on the IO dispatcher, then hands the result to executeResponse with two
 * callbacks: one stores its data in mWishList, the other its msg in mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WishListLoader(private val model: DetailViewModel) {
    suspend fun load() {
        val result = withContext(Dispatchers.IO) {
            model.repository.getWishList()
        }
        // The write runs back on the calling thread.
        model.executeResponse(result, "getWishList", {
            model.mWishList.value = result.data
        }, {
            model.mMsg.value = result.msg
        })
    }
}
