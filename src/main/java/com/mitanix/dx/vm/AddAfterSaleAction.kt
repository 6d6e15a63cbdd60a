/*
 * Sends an after-sale request for one order item through the view model's repository, then writes
 * the outcome into the view model's fields. addAfterSale suspends, so it must be called from a
 * coroutine.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddAfterSaleAction(
    private val viewModel: OrderViewModel,
    private val orderNumber: String,
    private val paymentId: String,
    private val storeId: String,
    private val storeName: String,
    private val item: String,
    private val type: Int,
    private val refundedType: Int,
    private val index: Int,
    private val reason: String,
    private val imgs: List<String>
) {

    suspend fun addAfterSale() {
        // Only the repository call runs on the IO dispatcher. The lambdas below run back on the
        // caller's context after it returns.
        val result = withContext(Dispatchers.IO) {
            viewModel.repository.addAfterSale(
                orderNumber, paymentId, storeId, storeName, item,
                type, refundedType, index, reason, imgs
            )
        }
        // 对返回结果处理判断
        viewModel.executeResponse(result, "addAfterSale", {
            viewModel.mAddAfterSale.value = true
        }, { viewModel.mMsg.value = result.msg })
    }

}
