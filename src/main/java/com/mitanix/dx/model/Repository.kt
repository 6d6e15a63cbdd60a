package com.mitanix.dx.model

import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.utils.Preference

class Repository : BaseRepository() {

    private var guestId by Preference("guest_id", "")
    private var username by Preference("username", "")
    private var customerId by Preference("customer_id", "")
    private var lang by Preference("lang", "en")
    private var currency by Preference("currency", "USD")
    private var shipTo by Preference("ship_to", "US")

    private var oldEmail by Preference("email", "")

    private var isLogin by Preference("login", false)

    /**
     * 添加购物车
     */
suspend fun add2Car(spu: String, sku: String, qty: String, shippingService: String) :HttpResult<Any?>  = apiCall {
        // The cart is keyed to customerId, or to guestId while customerId is empty, so a guest can
        // add items before signing in. The last argument sends "2" when logged in and "1"
        // otherwise.
        RetrofitHelper.getService().add2Car(
                spu,
                sku,
                qty,
                shippingService,

                shipTo,
                currency,
                lang,
                if(customerId.isEmpty()) guestId else customerId,
                if(isLogin) "2" else "1"
        )
    }


    suspend fun addAfterSale(orderNumber: String, paymentId: String,storeId: String,storeName:String, item: String, type: Int,refundedType:Int,index: Int, reason: String, imgs: List<String>) = apiCall {
        // Unlike the cart and wish calls, this sends customerId with no guest fallback, so an
        // empty id goes out as is.
        RetrofitHelper.getService().addAfterSale(customerId, orderNumber,paymentId,storeId,storeName,item,type,refundedType,index,reason,imgs)
    }

    suspend fun addComplaint(userName: String, orderNumber: String, index: Int, reason: String, imgs: List<String>) = apiCall {
        RetrofitHelper.getService().addComplaint(customerId, userName, orderNumber, index, reason, imgs)
    }

    suspend fun addOrderMessage(orderNumber: String, firstCategory: String, secondCategory: String, message: String, url: String) = apiCall {
        RetrofitHelper.getService().addOrderMessage( customerId,username,orderNumber , firstCategory , secondCategory , message,url)
    }


    suspend fun addReports(email: String, content: String) = apiCall {
        RetrofitHelper.getService().addReports( customerId,username, "101",email, content)
    }


    suspend fun addReviews(orderNumber: String, content: String, rating:String, skuId: String, imgs: List<String>) = apiCall {
        // The fifth argument is always an empty string here.
        RetrofitHelper.getService().addReviews( customerId, orderNumber,content, rating, "", skuId, imgs)
    }



    suspend fun addSubscribe() = apiCall {
        // Subscribes the stored email, not one passed in by the caller.
        RetrofitHelper.getService().addSubscribe( customerId,oldEmail)
    }

    /**
     * 添加收藏夹
     */
    suspend fun addWish(spu: String, price: String, groupId: Int) = apiCall {
        // Uses the same customerId-or-guestId fallback as add2Car.
        RetrofitHelper.getService().addWish(
                spu,
                if(customerId.isEmpty()) guestId else customerId,
                username,
                price,
                groupId
        )
    }

}
