/*
 * Forwards a coupon id to repository.receiveCoupon and returns that call's result unchanged.
 */
package com.mitanix.dx.vm

internal suspend fun DetailViewModel.receiveCouponResponse(couponId: Int) =
        repository.receiveCoupon(couponId)
