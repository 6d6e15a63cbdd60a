package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * customerId, username, guestId, lang, currency and shipTo come from the base class and are read
 * when each call runs, so requests use the values current at that moment.
 */
class Repository : BaseRepository() {

    /**
     * 获取结算数据
     */
    suspend fun getCheckoutListData(isBuyNow: String, shipTo: String): HttpResult<Cart> {
        return apiCall {
            // The last two arguments are fixed and do not depend on the caller.
            RetrofitHelper.service.getCheckoutData(
                customerId,
                username,
                guestId,
                currency,
                shipTo,
                lang,
                isBuyNow,
                "PayPal",
                "0"
            )
        }
    }
    
    /**
     * 类目点击树形
     */
    suspend fun getClass(pid: Int) = apiCall {
        RetrofitHelper.service.getClass(pid, lang)
    }

    /**
     * 获取投诉详情
     */
    suspend fun getComplaintDetail(orderNumber: String):
            HttpResult<ComplaintDetail> = apiCall {
        RetrofitHelper.service.getComplaintDetail(
            orderNumber,
            customerId
        )
    }


    /**
     * 获取投诉列表
     */
    suspend fun getComplaintList(page: Int, reason: Int, status: Int):
            HttpResult<ComplaintList> = apiCall {
        RetrofitHelper.service.getComplaintList(
            page, customerId, reason, status
        )
    }

    /**
     * 获取国家列表
     */
    suspend fun getCountry(): HttpResult<List<Country>> = apiCall {
        RetrofitHelper.service.getCountry()
    }

    /**
     * 获取优惠券列表
     */
    suspend fun getCoupon(): HttpResult<HomeCoupons> {
        return apiCall {
            RetrofitHelper.service.getCoupon(lang)
        }
    }

    /**
     * 获取我的优惠券列表
     */
    suspend fun getCouponList(page: Int, status: String):
            HttpResult<List<MyCoupon>> = apiCall {
        RetrofitHelper.service.getCouponList(page, customerId, lang, status)
    }

    /**
     * 获取银行卡列表
     */
    suspend fun getCreditCard(): HttpResult<List<CreditCard>> = apiCall {
        RetrofitHelper.service.getCreditCard(customerId,"")
    }

    /*
    获取币种列表
     */
    suspend fun getCurrency(): HttpResult<List<Country>> = apiCall {
        RetrofitHelper.service.getCurrency()
    }


    /**
     * 获取活动列表商品
     */
    suspend fun getDataList(
        activityId: Int,
        categoryId: Int,
        page: Int
    ): HttpResult<ProductList> {
        // ArrayMap holds one value per key, so a later put for the same key replaces the earlier
        // one. The map is sent as a UTF-8 JSON body.
        val paramMap = ArrayMap<String, Any>()
        paramMap["activity_id"] = activityId
        paramMap["firstCategory"] = categoryId
        paramMap["lang"] = lang
        paramMap["currency"] = currency
        paramMap["page"] = page
        paramMap["country"] = shipTo

        return RetrofitHelper.service.getActivityProduct(
            paramMap.toJsonString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
        )
    }

    /**
     * 类目点击
     */
    suspend fun getFirstLevel(pid: Int) = apiCall {
        RetrofitHelper.service.getFirstLevel(pid, lang)
    }

    /**
     * 获取闪购商品列表
     */
    suspend fun getFlash(page: Int): HttpResult<ProductList> {
        // Values are passed as separate parameters, not as a JSON body.
        return RetrofitHelper.service.getFlash(lang, currency, shipTo, page)
    }

    /**
     * 浮标
     */
    suspend fun getFloatBanners(): HttpResult<List<Banner>> = apiCall {
        RetrofitHelper.service.getFloatBanners()
    }


    /*
    获取热门搜索词
     */
    suspend fun getHotSearchWords(): HttpResult<List<String>> = apiCall {
        RetrofitHelper.service.getHotSearchWords(lang)
    }

    /*
    获取多语言
     */
    suspend fun getLang(): HttpResult<List<Lang>> = apiCall {
        RetrofitHelper.service.getLang()
    }

    /**
     * 获取消息类型
     */
    suspend fun getMessageType(): HttpResult<List<MessageType>> {
        return apiCall {
            RetrofitHelper.service.getMessageType(
                customerId
            )
        }
    }

    /**
     * 筛选列表
     */
    suspend fun getMvpList(
        id: Int,
        page: Int,
        key: String,
        value: String
    ): HttpResult<ProductList> {
        val paramMap = ArrayMap<String, Any>()
        paramMap["firstCategory"] = id
        // Added after firstCategory and before the fixed keys, so a key of firstCategory replaces
        // id, while a key of lang, currency, page or country is overwritten by the session values
        // below.
        paramMap[key] = value
        paramMap["lang"] = lang
        paramMap["currency"] = currency
        paramMap["page"] = page
        paramMap["country"] = shipTo
        return apiCall {
            RetrofitHelper.service.getMvpList(
                paramMap.toJsonString().toRequestBody(
                    "application/json; charset=utf-8".toMediaTypeOrNull()
                )
            )
        }
    }

    /**
     * 新品列表
     */
    suspend fun getNewArrivalsList(id: Int, page: Int, key: String): HttpResult<ProductList> {
        val paramMap = ArrayMap<String, Any>()
        paramMap["category"] = id
        // The flag is sent as the string "true", not a JSON boolean. Key collisions follow the
        // same order rule as getMvpList: category can be replaced, the fixed keys below cannot.
        paramMap[key] = "true"
        paramMap["lang"] = lang
        paramMap["currency"] = currency
        paramMap["page"] = page
        paramMap["country"] = shipTo
        return apiCall {
            RetrofitHelper.service.getNewArrivalsList(
                paramMap.toJsonString().toRequestBody(
                    "application/json; charset=utf-8".toMediaTypeOrNull()
                )
            )
        }
    }


}
