/*
 * Claims one coupon by id on the IO dispatcher, then passes the result to the view model's
 * response handler.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReceiveCouponCoroutine(
    private val model: DetailViewModel,
    private val couponId: Int
){
    suspend operator fun invoke(){
        val result=withContext(Dispatchers.IO){ model.repository.receiveCoupon(couponId) }
        // Both lambdas close over the same result, so executeResponse decides which one runs.
        model.executeResponse(
            result,"receiveCoupon",
            {
                model.receiveCouponSuccess(result)
            },
            {
                model.receiveCouponMsg(result)
            })
    }
}
