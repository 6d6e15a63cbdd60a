/*
 * Files a complaint about an order through the view model's repository, then passes the result and
 * two callbacks to executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddComplaintAction(
    private val viewModel: OrderViewModel,
    private val userName: String,
    private val orderNumber: String,
    private val index: Int,
    private val reason: String,
    private val imgs: List<String>
) {

    suspend fun addComplaint() {
        // The repository call runs on the IO dispatcher, and the callbacks below run back on the
        // caller's context.
        val result = withContext(Dispatchers.IO) {
            viewModel.repository.addComplaint(userName, orderNumber, index, reason, imgs)
        }
        // 对返回结果处理判断
        viewModel.executeResponse(result, "addComplaint", {
            viewModel.mAddComplaint.value = true
        }, { viewModel.mMsg.value = result.msg })
    }

}
