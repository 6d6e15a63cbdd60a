/*
 * Copies the failed wishlist deletion's msg into mMsg, as delWishFailure does.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

fun deleteWishListFailure(model: UserViewModel, response: HttpResult<*>) {
    model.mMsg.value = response.msg
}
