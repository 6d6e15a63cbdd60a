package com.mitanix.dx.model

import android.util.ArrayMap

import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper

// Wishlist, order, subscription, address, credit card and account calls, each wrapping
// an ApiService request in apiCall.
class Repository : BaseRepository() {

    suspend fun addWishList(groupName: String): HttpResult<Int>? {
        return apiCall { RetrofitHelper.service.addWishList(customerId, groupName) }
    }

    suspend fun cancelOrder(
        orderNumber: String, orderStatus: String,
        changeReasonId: Int, changeReason: String, createIp: String
    ): HttpResult<Any>? {
        return apiCall {
            RetrofitHelper.service.cancelOrder(
                customerId, orderNumber, orderStatus, changeReasonId, changeReason, createIp
            )
        }
    }

    suspend fun cancelSubscribe(): HttpResult<Any>? {
        // Only customerId varies here, and the other two arguments are fixed.
        return apiCall { RetrofitHelper.service.cancelSubscribe("1", "", customerId) }
    }

    suspend fun changPwd(
        tempId: Int, email: String, code: String, password: String
    ): HttpResult<Any> {
        // Unlike the other calls, no customerId is sent, so the account is identified by tempId,
        // email and code alone.
        return apiCall { RetrofitHelper.service.changPwd(tempId, email, code, password) }
    }

    suspend fun changeEmail(
        pwd: String, newEmail: String
    ): HttpResult<Any>? {
        // The current email is not a parameter; oldEmail is read from the repository state.
        return apiCall { RetrofitHelper.service.changeEmail(customerId, pwd, oldEmail, newEmail) }
    }

    suspend fun changePassword(oldPassword: String, newPassword: String): HttpResult<Any>? {
        return apiCall {
            RetrofitHelper.service.changePassword(customerId, oldPassword, newPassword)
        }
    }

    suspend fun changeProductNum(
        shipModel: String, storeId: Int, productId: String, sku: String, qty: Int,
    ): HttpResult<QtyChangeModel>? {
        return apiCall {
            RetrofitHelper.service.changeProductNum(
                customerId, guestId, currency, shipTo, lang,
                productId, sku, shipModel, qty, storeId
            )
        }
    }

    suspend fun changeShippingMethod(
        shipModel: String, storeId: Int, productId: String, sku: String, qty: Int,
        from: String, isBuyNow: String
    ): HttpResult<ShippingMethodModel>? {
        return apiCall {
            // Here guestId comes before customerId, the reverse of changeProductNum. Arguments are
            // positional, so keep them in ApiService's parameter order. The final 0 is always
            // fixed.
            RetrofitHelper.service.changeShippingMethod(
                guestId, customerId, currency, shipTo, shipModel, storeId,
                productId, sku, qty, lang, from, isBuyNow, 0
            )
        }
    }

    suspend fun confirmReceipt(
        orderNumber: String, orderStatus: String,
        changeReasonId: Int, changeReason: String, createIp: String
    ): HttpResult<Any>? {
        // Takes the same arguments as cancelOrder but sends them to a different endpoint.
        return apiCall {
            RetrofitHelper.service.confirmReceipt(
                customerId, orderNumber, orderStatus, changeReasonId, changeReason, createIp
            )
        }
    }

    /**
     * Sends every id in addressIds under one "AddressID" key in a single request, and an empty
     * list is passed on unchecked. The map keys are the request field names.
     */
    suspend fun delAddress(addressIds: MutableList<Int>): HttpResult<Any>? {
        val map: ArrayMap<String, Any> = ArrayMap<String, Any>()
        map["CustomerID"] = customerId
        map["AddressID"] = addressIds
        return apiCall { RetrofitHelper.service.delAddress(map) }

    }

    suspend fun delCreditCard(id: String): HttpResult<Any>? {
        return apiCall { RetrofitHelper.service.delCreditCard(customerId, id) }
    }

    suspend fun delOrder(orderNumber: String): HttpResult<Any>? {
        return apiCall { RetrofitHelper.service.delOrder(customerId, orderNumber) }
    }
}
