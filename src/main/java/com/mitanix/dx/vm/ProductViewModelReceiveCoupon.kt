/*
 * Loads the coupon response on the IO dispatcher, then passes it to executeResponse with success
 * and failure lambdas.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductViewModel.receiveCoupon(couponId: Int) {
    val response = withContext(Dispatchers.IO) {
        receiveCouponResponse(couponId)
    }
    // Runs on the caller's dispatcher again, once withContext has returned.
    executeResponse(
        response, "receiveCoupon",
        { receiveCouponSuccess(response) },
        { receiveCouponFailure(response) }
    )
}
