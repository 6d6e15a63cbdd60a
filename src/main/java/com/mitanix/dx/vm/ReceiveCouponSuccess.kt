/*
 * Stores the response message, not its data, in mReceiveCoupon.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

fun ProductViewModel.receiveCouponSuccess(it: HttpResult<*>) {
    mReceiveCoupon.value = it.msg
}
