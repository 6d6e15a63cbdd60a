/*
 * Fetches an after-sale detail by order id on the IO dispatcher, then sets mAfterSaleDetail to the
 * data on success or mMsg to the message on failure.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.getAfterSaleDetailAndRespond(orderId: String) {
    val result = withContext(Dispatchers.IO) {
        repository.getAfterSaleDetail(orderId)
    }
    executeResponse(result, "getAfterSaleDetail", {
        mAfterSaleDetail.value = result.data
    }, {
        mMsg.value = result.msg
    })
}
