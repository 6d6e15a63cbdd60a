/*
 * Runs couponIdRepository.queryCouponId on the IO dispatcher and returns its result to the
 * suspended caller.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DetailViewModel.queryAllCouponIdInner() = withContext(Dispatchers.IO){
    couponIdRepository.queryCouponId()
}
