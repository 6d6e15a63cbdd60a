package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 确认收货
 *
 * @property viewModel OrderViewModel
 * @property orderNumber String
 * @property orderStatus String
 * @property changeReasonId Int
 * @property changeReason String
 * @property createIp String
 */
class ConfirmReceiptAction(
    private val viewModel: OrderViewModel,
    private val orderNumber: String,
    private val orderStatus: String,
    private val changeReasonId: Int,
    private val changeReason: String,
    private val createIp: String
) {
    suspend fun run() {
        // Only the repository call runs on IO. executeResponse and the handlers run after
        // withContext returns to the caller's dispatcher.
        val result = withContext(Dispatchers.IO) {
            viewModel.repository.confirmReceipt(
                orderNumber, orderStatus, changeReasonId, changeReason, createIp
            )
        }
        viewModel.executeResponse(result, "confirmReceipt", {
            // On success, true is posted so observers know the order status changed.
            viewModel.mChangeOrderStatus.value = true
        }, {
            // On failure, the server message is passed on unchanged.
            viewModel.mMsg.value = result.msg
        })
    }
}
