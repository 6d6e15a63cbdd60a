/*
 * Requests new-arrival coupons on Dispatchers.IO and passes the response to executeResponse, which
 * stores its data in mNewArrivalCoupons on success.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductViewModel.`getNewCoupon`() {
    // withContext suspends until the repository call returns its response.
    val response = withContext(Dispatchers.IO){
        repository.getNewCoupon()
    }
    // Failures surface through mMsg instead.
    executeResponse(
        response,
        tag = "getNewCoupon",
        success = { mNewArrivalCoupons.value = response.data },
        failure = { mMsg.value = response.msg }
    )
}
