/*
 * Publishes the msg of a failed wishlist item deletion to mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

fun delWishFailure(model: UserViewModel, response: HttpResult<*>) {
    model.mMsg.value = response.msg
}
