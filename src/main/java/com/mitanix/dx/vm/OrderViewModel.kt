package com.mitanix.dx.vm

import androidx.lifecycle.viewModelScope
import com.mitanix.dx.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderViewModel : BaseViewModel() {

    fun addOrderMessage(orderNumber: String, firstCategory: String, secondCategory: String, message: String, url: String) {
        // Tied to viewModelScope, so a request still in flight is cancelled when the ViewModel is
        // cleared, and no callback runs afterwards.
        viewModelScope.launch {
            // Only the network call runs on the IO dispatcher. Once withContext returns, execution
            // is back on viewModelScope's main dispatcher, so the callbacks in executeResponse run
            // on the main thread.
            val completResult = withContext(Dispatchers.IO) {
                addOrderMessageResponse(
                    orderNumber,
                    firstCategory,
                    secondCategory,
                    message,
                    url
                )
            }

            executeResponse(
                completResult,
                "addOrderMessage",
                { addOrderMessageSuccess() },
                { addOrderMessageFailure(completResult) })
        }
    }

    fun addReviews(
        orderNumber: String,
        content: String,
        rating: String,
        skuId: String,
        imgs: MutableList<String>
    ) {
        viewModelScope.launch {
            val result =
                withContext(Dispatchers.IO) {
                    repository.addReviews(
                        orderNumber,
                        content,
                        rating,
                        skuId,
                        imgs
                    )
                }
            executeResponse(result,
                "addReviews",
                {
                    // This is set on the main thread, because the IO block has already finished.
                    mAddReviews.value = true
                },
                { mMsg.value = result.msg })
        }
    }

    fun cancelOrder(
        orderNumber: String,
        orderStatus: String,
        changeReasonId: Int,
        changeReason: String,
        createIp: String
    ) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.cancelOrder(
                    orderNumber,
                    orderStatus,
                    changeReasonId,
                    changeReason,
                    createIp
                )
            }
            executeResponse(
                result,
                "cancelOrder",
                {
                    mChangeOrderStatus.value = true
                },
                { mMsg.value = result.msg })
        }
    }
}
