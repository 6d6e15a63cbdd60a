package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper

class Repository : BaseRepository() {

    suspend fun delWish(spu: String): HttpResult<Any> {
        return apiCall {
            // When the customer id is empty the guest id is sent in its place; getCartCount picks
            // its id the same way.
            RetrofitHelper.service.delWish(
                spu,
                if (getCustomerId().isEmpty()) getGuestId() else getCustomerId()
            )
        }
    }

    suspend fun deleteWishList(groupId: Int): HttpResult<Any> {
        return apiCall {
            // There is no guest fallback here, so an empty customer id is passed as it is.
            RetrofitHelper.service.deleteWishList(getCustomerId(), groupId)
        }
    }

    suspend fun getActivityTitle(): HttpResult<ActivityTitle> {
        return apiCall { RetrofitHelper.service.getActivityTitle(getLang()) }
    }

    suspend fun getAddress(): HttpResult<List<Address>> {
        return apiCall { RetrofitHelper.service.getAddress(getCustomerId()) }
    }

    suspend fun getAfterSaleList(
        page: Int,
        orderNumber: String,
        startTime: String,
        endTime: String
    ): HttpResult<Orders> {
        return apiCall {
            RetrofitHelper.service.getAfterSaleList(
                page,
                getCustomerId(),
                "900",
                orderNumber,
                startTime,
                endTime
            )
        }
    }

    suspend fun getAfterSaleDetail(orderId: String): HttpResult<AfterSaleDetail> {
        return apiCall { RetrofitHelper.service.getAfterSaleDetail(orderId, getCustomerId()) }
    }

    suspend fun getAfterSaleProgress(afterSaleId: Int): HttpResult<List<AfterSaleProgress>> {
        return apiCall { RetrofitHelper.service.getAfterSaleProgress(afterSaleId, getCustomerId()) }
    }

    suspend fun getBaseSpuInfo(spu: String): HttpResult<Detail> {
        return apiCall {
            RetrofitHelper.service.getBaseSpuInfo(
                spu,
                getLang(),
                getCurrency(),
                getShipTo()
            )
        }
    }

    suspend fun getCartCount(): HttpResult<Any> {
        return apiCall {
            RetrofitHelper.service.getCartCount(
                if (getCustomerId().isEmpty()) getGuestId() else getCustomerId()
            )
        }
    }

    suspend fun getCart(): HttpResult<Cart> {
        return apiCall {
            // Customer and guest ids are both sent together, unlike getCartCount, which sends only
            // one.
            RetrofitHelper.service.getCart(
                getCustomerId(),
                getUsername(),
                getGuestId(),
                getCurrency(),
                getShipTo(),
                getLang(),
                1
            )
        }
    }

    suspend fun getCartRelatedProduct(spu: String): HttpResult<List<Product>> {
        return apiCall {
            RetrofitHelper.service.getCartRelatedProduct(
                spu,
                getLang(),
                getCurrency(),
                getShipTo()
            )
        }
    }

    suspend fun getCategoryList(id: Int, page: Int, key: String): HttpResult<ProductList> {
        val map = ArrayMap<String, Any>()
        map["lastCategory"] = id
        // The filter key is set before the fixed parameters, so a key equal to lang, currency,
        // page or country is overwritten by them; lastCategory is the only entry a matching key
        // can replace.
        map[key] = "true"
        map["lang"] = getLang()
        map["currency"] = getCurrency()
        map["page"] = page
        map["country"] = getShipTo()
        return apiCall { RetrofitHelper.service.getCategoryList(map) }
    }

    /**
     * Builds the same query as getCategoryList against the same endpoint, except the filter value
     * comes from the caller instead of the fixed string "true".
     */
    suspend fun getCategoryPageList(id: Int, page: Int, key: String, value: String): HttpResult<ProductList> {
        val map = ArrayMap<String, Any>()
        map["lastCategory"] = id
        map[key] = value
        map["lang"] = getLang()
        map["currency"] = getCurrency()
        map["page"] = page
        map["country"] = getShipTo()
        return apiCall { RetrofitHelper.service.getCategoryList(map) }
    }

}
