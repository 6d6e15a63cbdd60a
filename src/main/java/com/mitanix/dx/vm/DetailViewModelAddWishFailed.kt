/*
 * Copies the message of a failed wish response into mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun DetailViewModel.addWishFailed(response: HttpResult<*>) {
    mMsg.value = response.msg
}
