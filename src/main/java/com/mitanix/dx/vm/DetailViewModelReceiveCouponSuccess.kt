/*
 * Stores the response msg in mReceiveCoupon, separate from the general mMsg message field.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

/**
 * 用户领取优惠券成功
 */
internal suspend fun DetailViewModel.receiveCouponSuccess(response: HttpResult<*>) {
    mReceiveCoupon.value = response.msg
}
