/*
 * Loads new-arrival coupons on the IO dispatcher, then gives executeResponse one lambda storing
 * the data and one storing the message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProductViewModel.fetchNewCoupon() {
    val result = withContext(Dispatchers.IO) { repository.getNewCoupon() }
    executeResponse(result, "getNewCoupon", { mNewArrivalCoupons.value = result.data }, { mMsg.value = result.msg })
}
