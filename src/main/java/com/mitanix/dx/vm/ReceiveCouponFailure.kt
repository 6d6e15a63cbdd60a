/*
 * Copies the response message into mMsg, where fetch failures also go.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

fun ProductViewModel.receiveCouponFailure(it: HttpResult<*>) {
    mMsg.value = it.msg
}
