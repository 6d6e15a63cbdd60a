/*
 * Copies the message of a failed wish-list response into mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun DetailViewModel.addWishListFailed(response: HttpResult<*>) {
    mMsg.value = response.msg
}
