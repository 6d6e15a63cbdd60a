/*
 * Runs the order-deletion request on the IO dispatcher, then passes its result to executeResponse,
 * which picks the success or failure branch.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.delOrderAndRespond(orderNumber: String, position: Int) {
    val result = withContext(Dispatchers.IO) {
        DelOrderResponse(this@delOrderAndRespond, orderNumber).run()
    }
    // The success branch is given the list position, while the failure branch is given the whole
    // result.
    executeResponse(result, "delOrder", {
        DelOrderSuccess(this@delOrderAndRespond, position).run()
    }, {
        DelOrderFailure(this@delOrderAndRespond, result).run()
    })
}
