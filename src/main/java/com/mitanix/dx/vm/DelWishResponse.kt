/*
 * Returns the repository's wishlist item deletion result for this spu.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

suspend fun delWishResponse(model: UserViewModel, spu: String): HttpResult<*> {
    return model.repository.delWish(spu)
}
