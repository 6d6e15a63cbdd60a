/*
 * Copies the msg of any coupon response into the view model's mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal suspend fun DetailViewModel.receiveCouponMsg(response: HttpResult<*>) {
   mMsg.value = response.msg
}
