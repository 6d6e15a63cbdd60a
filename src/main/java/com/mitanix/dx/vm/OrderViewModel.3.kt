package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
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
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * Order, after-sale, complaint, message and review requests. Each request has a MutableLiveData
 * beside it, and callers observe those fields instead of getting return values.
 */
class OrderViewModel : BaseViewModel() {

    /**
     * Lazy, so Repository.instance() is not called until the first request runs, not when the view
     * model is created.
     */
    internal val repository by lazy { Repository.instance() }

    /* 售后单 */
    val mAfterSales = MutableLiveData<List<AfterSale>>()

    fun getAfterSaleList(page: Int, orderNumber: String, startTime: String, endTime: String) {
        // Each task is handed this view model, which gives it access to the LiveData fields and
        // the repository.
        launch(GetAfterSaleListTask(this, page, orderNumber, startTime, endTime))
    }

    /* 订单列表 */
    val mOrders = MutableLiveData<Orders>()

    fun getOrderList(page: Int, status: String, branchStatus: String, orderNumber: String, startTime: String, endTime: String) {
        launch(GetOrderListTask(this, page, status, branchStatus, orderNumber, startTime, endTime))
    }

    val mAddAfterSale = MutableLiveData<Boolean>()

    fun addAfterSale(orderNumber: String, paymentId: String, storeId: String, storeName: String, item: String, type: Int, refundedType: Int, index: Int, reason: String, imgs: List<String>) {
        launch {
            // The repository call runs on Dispatchers.IO so the blocking request stays off the
            // launching coroutine's thread.
            val response = withContext(Dispatchers.IO) {
                repository.addAfterSale(orderNumber, paymentId, storeId, storeName, item, type, refundedType, index, reason, imgs)
            }
            // Both results are assigned after withContext returns rather than inside it, because
            // LiveData's value setter must not be called from an IO thread. Success only ever
            // posts true. Failure posts the response's own msg to the shared mMsg.
            executeResponse(response, { mAddAfterSale.value = true }, { mMsg.value = response.msg })
        }
    }

    val mAfterSaleDetail = MutableLiveData<AfterSaleDetail>()

    fun getAfterSaleDetail(orderId: String) {
        launch(GetAfterSaleDetailTask(this, orderId))
    }

    val mAfterSaleProgress = MutableLiveData<List<AfterSaleProgress>>()

    fun getAfterSaleProgress(afterSaleId: Int) {
        launch(GetAfterSaleProgressTask(this, afterSaleId))
    }

    val mReason = MutableLiveData<List<Reason>>()

    fun getSelectAfterSale(orderNumber: String) {
        launch(GetSelectAfterSaleTask(this, orderNumber))
    }

    val mChangeOrderStatus = MutableLiveData<Boolean>()

    fun confirmReceipt(orderNumber: String, orderStatus: String, changeReasonId: Int, changeReason: String, createIp: String) {
        launch(ConfirmReceiptTask(this, orderNumber, orderStatus, changeReasonId, changeReason, createIp))
    }

    fun cancelOrder(orderNumber: String, orderStatus: String, changeReasonId: Int, changeReason: String, createIp: String) {
        launch(CancelOrderTask(this, orderNumber, orderStatus, changeReasonId, changeReason, createIp))
    }

    val mDelOrder = MutableLiveData<Int>()

    /**
     * The list position is passed along with the order number and does not go to the repository
     * from here.
     */
    fun delOrder(orderNumber: String, position: Int) {
        launch(DelOrderTask(this, orderNumber, position))
    }

    val mComplaintList = MutableLiveData<ComplaintList>()

    fun getComplaintList(page: Int, reason: Int, status: Int) {
        launch(GetComplaintListTask(this, page, reason, status))
    }

    val mComplaintDetail = MutableLiveData<ComplaintDetail>()

    fun getComplaintDetail(orderNumber: String) {
        launch(GetComplaintDetailTask(this, orderNumber))
    }

    val mAddComplaint = MutableLiveData<Boolean>()

    fun addComplaint(userName: String, orderNumber: String, index: Int, reason: String, imgs: List<String>) {
        launch(AddComplaintTask(this, userName, orderNumber, index, reason, imgs))
    }

    val mTracking = MutableLiveData<List<Tracking>>()

    fun getPackageTrace(trackingNumber: String) {
        launch(GetPackageTraceTask(this, trackingNumber))
    }

    val mMsgList = MutableLiveData<List<Msg>>()

    fun getOrderMessage(orderId: Int) {
        launch(GetOrderMessageTask(this, orderId))
    }

    val mMessageTypeList = MutableLiveData<List<MessageType>>()

    fun getMessageType() {
        launch(GetMessageTypeTask(this))
    }

    val mAddMessage = MutableLiveData<Boolean>()

    fun addOrderMessage(orderNumber: String, firstCategory: String, secondCategory: String, message: String, url: String) {
        launch(AddOrderMessageTask(this, orderNumber, firstCategory, secondCategory, message, url))
    }

    val mAddReviews = MutableLiveData<Boolean>()

    fun addReviews(orderNumber: String, content: String, rating: String, skuId: String, imgs: List<String>) {
        launch(AddReviewsTask(this, orderNumber, content, rating, skuId, imgs))
    }

    val mAfterSaleType = MutableLiveData<List<AfterSaleType>>()

    val mOrderInfo = MutableLiveData<OrderInfo>()

    fun getOrderInfo(orderId: Int) {
        launch(GetOrderInfoTask(this, orderId))
    }

    fun getOrderConfig() {
        launch(GetOrderConfigTask(this))
    }

    val mCounts = MutableLiveData<Counts>()

    fun getOrderCount() {
        launch(GetOrderCountTask(this))
    }

    val mUploadImg = MutableLiveData<List<String>>()

    fun uploadImg(part: List<MultipartBody.Part>) {
        launch(UploadImgTask(this, part))
    }

    val mProduct = MutableLiveData<List<Product>>()

    fun getCartRelatedProduct(spu: String) {
        launch(GetCartRelatedProductTask(this, spu))
    }

    /**
     * Shared message channel. It is initialized with the other properties during construction, so
     * it already exists when addAfterSale writes to it, even though it is declared further down.
     */
    val mMsg = MutableLiveData<String>()

    fun getRecordList(page: Int, orderNumber: String, startTime: String, endTime: String) {
        launch(GetRecordListTask(this, page, orderNumber, startTime, endTime))
    }

    fun getRecommend(page: Int) {
        launch(GetRecommendTask(this, page))
    }
}
