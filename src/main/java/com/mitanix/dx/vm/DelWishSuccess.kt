/*
 * Stores the position passed from delWish in mDelWish after a successful deletion.
 */
package com.mitanix.dx.vm

fun delWishSuccess(model: UserViewModel, pos: Int) {
    model.mDelWish.value = pos
}
