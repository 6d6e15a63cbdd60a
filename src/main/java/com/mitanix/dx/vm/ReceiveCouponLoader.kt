/*
 * Claims the coupon given by couponId through the repository on the IO dispatcher, then reports
 * the outcome through the view model.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 领取优惠券.
 */
internal class ReceiveCouponLoader(
    private val viewModel: HomeViewModel,
    private val couponId: Int
) {
    suspend fun load(scope: CoroutineScope) {
        val result = withContext(Dispatchers.IO) {
            viewModel.repository.receiveCoupon(couponId)
        }

        // Both callbacks publish result.msg, and only the target differs: the first writes to
        // mReceiveCoupon and the second to mMsg.
        viewModel.executeResponse(
            result,
            "receiveCoupon",
            {
                viewModel.mReceiveCoupon.value = result.msg
            },
            {
                viewModel.mMsg.value = result.msg
            }
        )
    }
}
