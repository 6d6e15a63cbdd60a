/*
 * Removes one wishlist item by spu, then hands the result to the success or failure helper.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除心愿单商品
 */
suspend fun delWish(model: UserViewModel, spu: String, pos: Int) {
    val response = withContext(Dispatchers.IO) {
        delWishResponse(model, spu)
    }

    // pos is never sent to the server; it only reaches delWishSuccess.
    model.executeResponse(response, "delWish", { delWishSuccess(model, pos) }, { delWishFailure(model, response) })
}
