package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 取消订单
 *
 * @property viewModel OrderViewModel
 * @property orderNumber String
 * @property orderStatus String
 * @property changeReasonId Int
 * @property changeReason String
 * @property createIp String
 */
class CancelOrderAction(
    private val viewModel: OrderViewModel,
    private val orderNumber: String,
    private val orderStatus: String,
    private val changeReasonId: Int,
    private val changeReason: String,
    private val createIp: String
) {
    suspend fun run() {
        // The request runs on the IO dispatcher. withContext then resumes on the caller's
        // dispatcher, so both handlers below run there, not on IO.
        val result = withContext(Dispatchers.IO) {
            viewModel.repository.cancelOrder(
                orderNumber, orderStatus, changeReasonId, changeReason, createIp
            )
        }
        viewModel.executeResponse(result, "cancelOrder", {
            viewModel.mChangeOrderStatus.value = true
        }, {
            viewModel.mMsg.value = result.msg
        })
    }
}
