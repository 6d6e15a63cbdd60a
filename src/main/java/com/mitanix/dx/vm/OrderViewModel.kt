/*
 * Exposes order, after-sale, complaint, message, review and upload operations to the UI as
 * observable LiveData fields. Each public method starts a coroutine, through either the base
 * class's launch or viewModelScope, and returns at once; results arrive later as writes to the
 * matching LiveData. The inline variants fetch from the lazily created Repository inside
 * withContext(Dispatchers.IO), then pass the response to executeResponse with a tag string and two
 * lambdas. Other operations are delegated to load functions or helper objects handed this view
 * model. mMsg is the shared error channel, and mAfterSales is written by more than one method.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.AfterSale
import com.mitanix.dx.model.AfterSaleDetail
import com.mitanix.dx.model.AfterSaleProgress
import com.mitanix.dx.model.AfterSaleType
import com.mitanix.dx.model.ComplaintDetail
import com.mitanix.dx.model.ComplaintList
import com.mitanix.dx.model.Counts
import com.mitanix.dx.model.MessageType
import com.mitanix.dx.model.Msg
import com.mitanix.dx.model.OrderInfo
import com.mitanix.dx.model.Orders
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.Reason
import com.mitanix.dx.model.Repository
import com.mitanix.dx.model.Tracking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class OrderViewModel : BaseViewModel() {

    /**
     * Built on first access rather than at construction. It is internal, so it is visible across
     * the module, including to the helper objects this class passes itself to.
     */
    internal val repository by lazy { Repository.instance() }

    /* 售后单 */
    val mAfterSales = MutableLiveData<List<AfterSale>>()

    /**
     * Page, order number and time bounds go unchanged to loadAfterSaleList. mAfterSales is also
     * filled by getRecordList, so an observer cannot tell which call produced a given list.
     */
    fun getAfterSaleList(page: Int, orderNumber: String, startTime: String, endTime: String) {
        launch { loadAfterSaleList(page, orderNumber, startTime, endTime) }
    }

    /* 订单列表 */
    val mOrders = MutableLiveData<Orders>()

    fun getOrderList(page: Int, status: String, branchStatus: String, orderNumber: String, startTime: String, endTime: String) {
        launch { loadOrderList(page, status, branchStatus, orderNumber, startTime, endTime) }
    }

    val mAddAfterSale = MutableLiveData<Boolean>()

    fun addAfterSale(orderNumber: String, paymentId: String, storeId: String, storeName: String, item: String, type: Int, refundedType: Int, index: Int, reason: String, imgs: List<String>) {
        launch {
            // The repository call runs on the IO dispatcher, and execution resumes on the
            // launching context before executeResponse sets any LiveData.
            val response = withContext(Dispatchers.IO) {
                repository.addAfterSale(orderNumber, paymentId, storeId, storeName, item, type, refundedType, index, reason, imgs)
            }
            // In this method mAddAfterSale only receives true; a failed submission is reported
            // solely through mMsg, using the message of the same response.
            executeResponse(response, "addAfterSale", { mAddAfterSale.value = true }, { mMsg.value = response.msg })
        }
    }

    val mAfterSaleDetail = MutableLiveData<AfterSaleDetail>()

    fun getAfterSaleDetail(orderId: String) {
        launch { getAfterSaleDetailAndRespond(orderId) }
    }

    val mAfterSaleProgress = MutableLiveData<List<AfterSaleProgress>>()

    fun getAfterSaleProgress(afterSaleId: Int) {
        launch { loadAfterSaleProgress(afterSaleId) }
    }

    val mReason = MutableLiveData<List<Reason>>()

    /**
     * Posts result.data to mAfterSaleType, which is declared further down. Nothing in this class
     * writes mReason.
     */
    fun getSelectAfterSale(orderNumber: String) {
        // viewModelScope cancels this coroutine when the view model is cleared, so a response that
        // arrives after that sets nothing.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.getSelectAfterSale(orderNumber)
            }
            executeResponse(result, "getSelectAfterSale", success = {
                mAfterSaleType.value = result.data
            }, failure = {
                mMsg.value = result.msg
            })
        }
    }

    /**
     * Set to true by cancelOrder once its response is accepted; observers learn only that a status
     * change went through, not which one.
     */
    val mChangeOrderStatus = MutableLiveData<Boolean>()

    fun confirmReceipt(orderNumber: String, orderStatus: String, changeReasonId: Int, changeReason: String, createIp: String) {
        // The work is delegated to a helper object that is given this view model, so it can reach
        // repository and the LiveData fields through that reference.
        launch { ConfirmReceiptAction(this@OrderViewModel, orderNumber, orderStatus, changeReasonId, changeReason, createIp).run() }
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
            // Both lambdas capture result, so the failure text shown through mMsg always belongs
            // to this same response.
            executeResponse(
                result,
                "cancelOrder",
                {
                    mChangeOrderStatus.value = true
                },
                { mMsg.value = result.msg })
        }
    }

    val mDelOrder = MutableLiveData<Int>()

    /**
     * Both the order number and the caller's list position go to delOrderAndRespond. mDelOrder
     * holds an Int rather than a Boolean.
     */
    fun delOrder(orderNumber: String, position: Int) {
        launch { delOrderAndRespond(orderNumber, position) }
    }

    val mComplaintList = MutableLiveData<ComplaintList>()

    fun getComplaintList(page: Int, reason: Int, status: Int) {
        launch { ComplaintListRequest(this@OrderViewModel, page, reason, status).run() }
    }

    val mComplaintDetail = MutableLiveData<ComplaintDetail>()

    fun getComplaintDetail(orderNumber: String) {
        launch { ComplaintDetailRequest(this@OrderViewModel, orderNumber).run() }
    }

    val mAddComplaint = MutableLiveData<Boolean>()

    fun addComplaint(userName: String, orderNumber: String, index: Int, reason: String, imgs: List<String>) {
        launch { AddComplaintAction(this@OrderViewModel, userName, orderNumber, index, reason, imgs).addComplaint() }
    }

    val mTracking = MutableLiveData<List<Tracking>>()

    fun getPackageTrace(trackingNumber: String) {
        launch { loadPackageTrace(trackingNumber) }
    }

    val mMsgList = MutableLiveData<List<Msg>>()

    fun getOrderMessage(orderId: Int) {
        launch { loadOrderMessage(orderId) }
    }

    val mMessageTypeList = MutableLiveData<List<MessageType>>()

    fun getMessageType() {
        launch { loadMessageType() }
    }

    val mAddMessage = MutableLiveData<Boolean>()

    fun addOrderMessage(orderNumber: String, firstCategory: String, secondCategory: String, message: String, url: String) {
        viewModelScope.launch {
            // The request object is both constructed and run on the IO dispatcher, so its run must
            // not touch main-thread-only state. Its return value is the response handed to
            // executeResponse.
            val completResult = withContext(Dispatchers.IO) {
                AddOrderMessageRequest(
                    this@OrderViewModel,
                    orderNumber,
                    firstCategory,
                    secondCategory,
                    message,
                    url
                ).run()
            }

            // Success and failure handling are also objects bound to this view model. Only the
            // failure handler receives the response.
            executeResponse(
                completResult,
                "addOrderMessage",
                { AddOrderMessageSuccess(this@OrderViewModel).run() },
                { AddOrderMessageFailure(this@OrderViewModel, completResult).run() })
        }
    }

    val mAddReviews = MutableLiveData<Boolean>()

    fun addReviews(
        orderNumber: String,
        content: String,
        rating: String,
        skuId: String,
        imgs: List<String>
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
            // mAddReviews is set only to true here; an unsuccessful review surfaces as the
            // response message on mMsg.
            executeResponse(result,
                "addReviews",
                {
                    mAddReviews.value = true
                },
                { mMsg.value = result.msg })
        }
    }

    /**
     * Filled by getSelectAfterSale.
     */
    val mAfterSaleType = MutableLiveData<List<AfterSaleType>>()

    val mOrderInfo = MutableLiveData<OrderInfo>()

    fun getOrderInfo(orderId: Int) {
        launch { loadOrderInfo(orderId) }
    }

    fun getOrderConfig() {
        launch { loadOrderConfig() }
    }

    val mCounts = MutableLiveData<Counts>()

    fun getOrderCount() {
        launch { loadOrderCount() }
    }

    val mUploadImg = MutableLiveData<List<String>>()

    /**
     * The multipart parts arrive already built and are passed as is to UploadImgRequest.
     */
    fun uploadImg(part: List<MultipartBody.Part>) {
        launch { UploadImgRequest(this@OrderViewModel, part).run() }
    }

    val mProduct = MutableLiveData<List<Product>>()

    fun getCartRelatedProduct(spu: String) {
        launch { CartRelatedProductRequest(this@OrderViewModel, spu).run() }
    }

    /**
     * Declared after the methods that write it. This works because those writes happen in
     * coroutines started after construction, when every property is already initialised.
     */
    val mMsg = MutableLiveData<String>()

    fun getRecordList(page: Int, orderNumber: String, startTime: String, endTime: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.getRecordList(page, orderNumber, startTime, endTime)
            }
            // Takes the inner data list of the response payload and publishes it on mAfterSales,
            // replacing whatever getAfterSaleList last posted there.
            executeResponse(result, "getRecordList", success = {
                mAfterSales.value = result.data.data
            }, failure = {
                mMsg.value = result.msg
            })
        }
    }

    fun getRecommend(page: Int) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // getRecommendResponse(page) runs on the IO dispatcher. Its whole response, not
                // just the payload, is then handed to getRecommendOnSuccess or
                // getRecommendOnError.
                getRecommendResponse(page)
            }
            executeResponse(result, "getRecommend", success = {
                getRecommendOnSuccess(result)
            }, failure = {
                getRecommendOnError(result)
            })
        }
    }
}
