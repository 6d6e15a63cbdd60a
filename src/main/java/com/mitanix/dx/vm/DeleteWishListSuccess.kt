/*
 * Publishes pos to mDelWishList, as delWishSuccess publishes to mDelWish.
 */
package com.mitanix.dx.vm

fun deleteWishListSuccess(model: UserViewModel, pos: Int) {
    model.mDelWishList.value = pos
}
