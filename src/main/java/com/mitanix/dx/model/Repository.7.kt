package com.mitanix.dx.model

import android.util.ArrayMap

import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.utils.Preference
import okhttp3.MultipartBody

class Repository private constructor() : BaseRepository() {

    companion object {
        /**
         * The constructor is private, so every caller shares this single instance. `lazy` defaults
         * to synchronized initialisation, so concurrent first calls still build only one.
         */
        private val repository: Repository by lazy { Repository() }
        fun exe(): Repository {
            return repository
        }
    }

    /**
     *  用户持久化数据
     */
    private var guestId by Preference(key = "guest_id", default = "")
    private var username by Preference(key = "username", default = "")
    private var customerId by Preference(key = "customer_id", default = "")
    private var lang by Preference(key = "lang", default = "en")
    private var currency by Preference(key = "currency", default = "USD")
    private var shipTo by Preference(key = "ship_to", default = "US")
    private var oldEmail by Preference(key = "email", default = "")
    private var isLogin by Preference(key = "login", default = false)

    /**
     * 购物车
     */
    suspend fun toCheckout(carProductArray: Array<CarProduct>) = apiCall {
        // Both ids are sent as stored. An absent value is an empty string, not null, because the
        // Preference defaults are "".
        val params = ArrayMap<String, Any?>()
        params["CustomerId"] = customerId
        params["GuestId"] = guestId
        params["ShippToCountry"] = shipTo
        params["Skus"] = carProductArray
        RetrofitHelper.getService().toCheckout(params)
    }

    /**
     * The request identifies the user by customerId, or by guestId when customerId is empty.
     * username and guestId are also sent separately.
     */
    suspend fun toCheckout(
        spu: String,
        sku: String,
        qty: String,
        shippingService: String
    ) = apiCall { val s : String = if (customerId.isEmpty()) guestId else customerId
        RetrofitHelper.getService().toCheckout(s, username, guestId, currency, shipTo, lang, spu, sku, qty, shippingService)
    }

    suspend fun setSelectedState(carProductStateArray: Array<CarProductState>) = apiCall {
        val params = ArrayMap<String, Any?>()
        params["CustomerId"] = customerId
        params["GuestId"] = guestId
        params["Currency"] = currency
        params["Country"] = shipTo
        params["Lang"] = lang
        params["Data"] = carProductStateArray
        params["version"] = 1
        RetrofitHelper.getService().setSelectedState(params)
    }

    /**
     * 支付
     */
    suspend fun submitPay(body: String) = apiCall {
        RetrofitHelper.getService().submitPay(body)
    }


    suspend fun updateWishList(groupId: Int, groupName: String) = apiCall {
        // Unlike checkout, this has no guestId fallback. Without a stored customerId it sends an
        // empty string.
        RetrofitHelper.getService().updateWishList(customerId, groupId, groupName)
    }

    suspend fun getRecommend(page: Int) = apiCall {
        // Uses the same fallback as the single-item checkout: customerId, or guestId when
        // customerId is empty.
        val s : String = if (customerId.isEmpty()) guestId else customerId
        RetrofitHelper.getService().getRecommend(s, lang, currency, shipTo, page)
    }


    suspend fun uploadImg(part: List<MultipartBody.Part>) = apiCall {
        RetrofitHelper.getService().uploadImg(part)
    }

    suspend fun setRead(id: Int) = apiCall {
        RetrofitHelper.getService().setRead(id, customerId)
    }

    suspend fun setDefault(addressId: Int) = apiCall {
        RetrofitHelper.getService().setDefault(customerId, addressId)
    }

    /**
     * The customerId parameter shadows the stored property, so the caller's id is sent, not the
     * persisted one.
     */
    suspend fun setRegId(customerId: String, token: String) = apiCall {
        RetrofitHelper.getService().setRegId(customerId, token)
    }

    suspend fun setRegId(regId: String) = apiCall {
        RetrofitHelper.getService().setRegId(customerId, regId)
    }

    suspend fun getCreditCard(channelName: String) = apiCall {
        RetrofitHelper.getService().getCreditCard(customerId, channelName)
    }

    suspend fun subscribe() = apiCall {
        RetrofitHelper.getService().subscribe(customerId)
    }

    suspend fun useCoupon(
        coupon: Coupon,
        storeId: Int,
        productId: String,
        sku: String,
        qty: Int
    ) = apiCall {
        RetrofitHelper.getService().useCoupon(
            customerId,
            guestId,
            currency,
            shipTo,
            storeId,
            productId,
            sku,
            qty,
            lang,
            coupon.couponId,
            coupon.discountLevel
        )
    }

}
