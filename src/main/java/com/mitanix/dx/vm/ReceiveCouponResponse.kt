package com.mitanix.dx.vm

/*
    recieve coupon
 */
suspend fun ProductViewModel.receiveCouponResponse(couponId: Int) =
    repository.receiveCoupon(couponId)
