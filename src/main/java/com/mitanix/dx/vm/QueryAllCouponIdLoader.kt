/*
 * Loads the stored coupon records on the IO dispatcher and publishes only their coupon IDs to the
 * view model.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询全部已领取的优惠券ID.
 */
internal class QueryAllCouponIdLoader(private val viewModel: HomeViewModel) {
    suspend fun load(scope: CoroutineScope) {
        // The mapping to IDs and the assignment run after withContext returns, back in the
        // caller's context.
        viewModel.allCouponId.value = withContext(Dispatchers.IO) {
            viewModel.couponIdRepository.queryCouponId()
        }.map { it.couponId }
    }
}
