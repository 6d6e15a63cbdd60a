package com.mitanix.dx.model

import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper

/**
 * Each method builds one service request, adding the current language, customer id, ship-to or
 * currency from BaseRepository where the endpoint needs them.
 */
class Repository : BaseRepository() {

    /**
     * 获取最新海报图
     * */
    suspend fun getNewBanner(): HttpResult<List<Banner>> {
        return apiCall {
            RetrofitHelper.service.getNewBanner(getLang())
        }
    }

    /**
     * 获取最新类目
     * */
    suspend fun getNewCategory(): HttpResult<List<Category>> {
        return apiCall {
            RetrofitHelper.service.getNewCategory(getLang())
        }
    }

    /**
     * 获取最新优惠券
     * */
    suspend fun getNewCoupon(): HttpResult<NewArrivalCoupons> {
        return apiCall {
            RetrofitHelper.service.getNewCoupon(getLang())
        }
    }

    /**
     * 通知消息：列表
     * */
    suspend fun getNotificationList(
        page: Int,
        type: String
    ): HttpResult<Notifications> {
        // Unlike most calls here, this request is not passed through apiCall, so its result is
        // returned exactly as the service gives it.
        return RetrofitHelper
            .service
            .getNotificationList(
                page,
                getCustomerId(),
                getLang(),
                type
            )
    }

    /**
     * 订单：配置信息
     * */
    suspend fun getOrderConfig(): HttpResult<List<Reason>> {
        return apiCall {
            RetrofitHelper.service.getOrderConfig(getLang())
        }
    }

    /**
     * 订单：数量
     * */
    suspend fun getOrderCount(): HttpResult<Counts> {
        return apiCall {
            // getCustomerId() is read inside the block, so the id in use when the block runs is
            // the one sent.
            RetrofitHelper
                .service
                .getOrderCount(
                    getCustomerId()
                )
        }
    }

    /**
     * 订单：详情
     * */
    suspend fun getOrderInfo(orderId: Int): HttpResult<OrderInfo> {
        return apiCall {
            RetrofitHelper
                .service
                .getOrderInfo(
                    getCustomerId(),
                    orderId
                )
        }
    }

    /**
     * 订单：列表
     * */
    suspend fun getOrderList(
        page: Int,
        status: String,
        branchStatus: String,
        orderNumber: String,
        startTime: String,
        endTime: String
    ): HttpResult<Orders> {
        return apiCall {
            RetrofitHelper
                .service
                .getOrderList(
                    page,
                    getCustomerId(),
                    status,
                    branchStatus,
                    orderNumber,
                    startTime,
                    endTime
                )
        }
    }

    /**
     * 订单消息
     * */
    suspend fun getOrderMessage(orderId: Int): HttpResult<List<Msg>> {
        return apiCall {
            RetrofitHelper
                .service
                .getOrderMessage(
                    getCustomerId(),
                    orderId
                )
        }
    }

    /**
     * 获取物流轨迹
     * */
    suspend fun getPackageTrace(trackingNumber: String): HttpResult<List<Tracking>> {
        // The tracking number is the only input; no language or customer id goes with it.
        return apiCall {
            RetrofitHelper.service.getPackageTrace(trackingNumber)
        }
    }

    /**
     * 支付：获取支付 token
     * */
    suspend fun getPayToken(orderNumber: String): HttpResult<String> {
        // Only the order number is sent to get the pay token.
        return apiCall {
            RetrofitHelper.service.getPayToken(orderNumber)
        }
    }

    /**
     * 支付：获取支持的支付列表
     * */
    suspend fun getPayType(
        currency: String,
        country: String,
        orderNumber: String
    ): HttpResult<List<PayType>> {
        // The final "12" is a fixed argument sent on every request; callers cannot change it,
        // while the other three values come from the caller.
        return apiCall {
            RetrofitHelper
                .service
                .getPayType(
                    getCustomerId(),
                    currency,
                    country,
                    orderNumber,
                    "12"
                )
        }
    }

    /**
     * 获取积分列表
     * */
    suspend fun getPointsList(page: Int): HttpResult<Points> {
        // The points list is served by getPointsBasicInfo; only the page and the current customer
        // id are sent, with no language.
        return RetrofitHelper
            .service
            .getPointsBasicInfo(
                page,
                getCustomerId()
            )
    }

    /**
     * 获取浏览历史
     * */
    suspend fun getProductViewHistory(spu: String): HttpResult<List<Product>> {
        return apiCall {
            RetrofitHelper
                .service
                .getProductViewHistory(
                    spu,
                    getShipTo(),
                    getLang(),
                    getCurrency()
                )
        }
    }

    /**
     * 获取推荐
     * */
    suspend fun getRecommend(): HttpResult<List<Recommend>> {
        return apiCall {
            RetrofitHelper.service.getRecommend(getLang())
        }
    }

    /**
     * 售后：列表
     * */
    suspend fun getRecordList(
        page: Int,
        orderNumber: String,
        startTime: String,
        endTime: String
    ): HttpResult<AfterSales> {
        return apiCall {
            RetrofitHelper
                .service
                .getRecordList(
                    page,
                    getCustomerId(),
                    orderNumber,
                    startTime,
                    endTime
                )
        }
    }

    /**
     * 获取区域
     * */
    suspend fun getRegion(countryCode: String, code: String): HttpResult<List<Region>> {
        // Not wrapped in apiCall either; the region lookup sends only the two codes, with no
        // language or customer id.
        return RetrofitHelper
            .service
            .getRegion(
                countryCode,
                code
            )
    }

}
