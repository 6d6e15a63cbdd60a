/*
 * Returns the repository's result for deleting the wishlist with this groupId.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

suspend fun deleteWishListResponse(model: UserViewModel, groupId: Int): HttpResult<*> {
    return model.repository.deleteWishList(groupId)
}
