/*
 * Fetches the progress of one after-sale on the IO dispatcher, then gives executeResponse
 * callbacks that publish its data or message to LiveData.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderViewModel.loadAfterSaleProgress(afterSaleId: Int) {
    val response = withContext(Dispatchers.IO) {
        repository.getAfterSaleProgress(afterSaleId)
    }
    executeResponse(
        response,
        "getAfterSaleProgress",
        { mAfterSaleProgress.value = response.data },
        { mMsg.value = response.msg }
    )
}
