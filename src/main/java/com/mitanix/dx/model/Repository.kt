/*
 * Wraps the shop's remote API behind one shared object: each suspend method builds the arguments
 * for one RetrofitHelper.service call (or one helper request function) and returns its HttpResult.
 * The session and locale values (customerId, guestId, username, lang, currency, shipTo, oldEmail,
 * isLogin) come from Preference-delegated properties rather than from callers, so callers pass
 * only what changes per request. Most methods run their request inside apiCall. A few call the
 * service directly, and their results and exceptions reach the caller unwrapped. Several methods
 * build an ArrayMap of request fields, sent as a JSON body or handed to a package-level request
 * function.
 */
package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import com.mitanix.dx.utils.Preference
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * All methods are suspend functions and must be called from a coroutine. Apart from the delegated
 * preference properties, the class holds no fields.
 */
class Repository : BaseRepository() {

    companion object {
        /**
         * The state is all in preferences, so instances are equivalent; exe() and instance() share
         * this one. `lazy` defaults to synchronized initialisation, so concurrent first calls still
         * build only one.
         */
        private val repository: Repository by lazy { Repository() }
        /**
         * The first call triggers construction of the lazy singleton, and later calls return the
         * same object.
         */
        fun exe(): Repository {
            return repository
        }
        /**
         * An alias for exe(), so code using either name works on one instance.
         */
        fun instance(): Repository = exe()
    }

    /**
     *  用户持久化数据
     */
    private var guestId by Preference("guest_id", "")
    /**
     * When customerId is non-empty, many calls below send it, and otherwise they fall back to
     * guestId. Example: customerId "" and guestId "g7" sends "g7".
     */
    private var username by Preference("username", "")
    private var customerId by Preference("customer_id", "")
    /**
     * Until a value is stored, lang, currency and shipTo default to "en", "USD" and "US". Most
     * catalogue, cart and checkout requests attach them.
     */
    private var lang by Preference("lang", "en")
    private var currency by Preference("currency", "USD")
    private var shipTo by Preference("ship_to", "US")

    /**
     * This value is stored under the key "email". changeEmail sends it as the current address and
     * addSubscribe as the address to subscribe.
     */
    private var oldEmail by Preference("email", "")

    /**
     * Defaults to false. add2Car turns it into "2" when true and "1" otherwise.
     */
    private var isLogin by Preference("login", false)

    /**
     * 添加购物车
     */
suspend fun add2Car(spu: String, sku: String, qty: String, shippingService: String) :HttpResult<*>  = apiCall {
        // Arguments are positional and several neighbours are plain Strings, so a swapped order
        // still compiles but sends wrong fields. Example: customerId "", guestId "g7" and isLogin
        // false send "g7" and "1" as the last two arguments.
        RetrofitHelper.service.add2Car(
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
        // The stored customerId goes first and everything else passes through unchanged, including
        // the image URL list.
        RetrofitHelper.service.addAfterSale(customerId, orderNumber,paymentId,storeId,storeName,item,type,refundedType,index,reason,imgs)
    }

    suspend fun addComplaint(userName: String, orderNumber: String, index: Int, reason: String, imgs: List<String>) = apiCall {
        // Here the user name comes from the caller, unlike addOrderMessage, which sends the stored
        // username.
        RetrofitHelper.service.addComplaint(customerId, userName, orderNumber, index, reason, imgs)
    }

    suspend fun addOrderMessage(orderNumber: String, firstCategory: String, secondCategory: String, message: String, url: String) = apiCall {
        // The stored customerId and username go before the caller's order and message fields.
        RetrofitHelper.service.addOrderMessage( customerId,username,orderNumber , firstCategory , secondCategory , message,url)
    }


    suspend fun addReports(email: String, content: String) = apiCall {
        // The fixed "101" goes between username and the caller's email. The email is the
        // parameter, not the stored oldEmail.
        RetrofitHelper.service.addReports( customerId,username, "101",email, content)
    }


    suspend fun addReviews(orderNumber: String, content: String, rating:String, skuId: String, imgs: List<String>) = apiCall {
        // An empty string goes in the slot between rating and skuId.
        RetrofitHelper.service.addReviews( customerId, orderNumber,content, rating, "", skuId, imgs)
    }



    suspend fun addSubscribe() = apiCall {
        // Takes no arguments. The stored customerId and oldEmail are the whole request, so an
        // empty stored email is sent as empty.
        RetrofitHelper.service.addSubscribe( customerId,oldEmail)
    }

    /**
     * 添加收藏夹
     */
    suspend fun addWish(spu: String, price: String, groupId: Int) = apiCall {
        // The owner id uses the customer-or-guest fallback, while username is sent as stored.
        RetrofitHelper.service.addWish(
                spu,
                if(customerId.isEmpty()) guestId else customerId,
                username,
                price,
                groupId
        )
    }


    // Wishlist, order, subscription, address, credit card and account calls, each wrapping
    // an ApiService request in apiCall.

    suspend fun addWishList(groupName: String): HttpResult<Int> {
        // Typed as HttpResult<Int>, where the other mutations here return HttpResult<*>.
        return apiCall { RetrofitHelper.service.addWishList(customerId, groupName) }
    }

    suspend fun cancelOrder(
        orderNumber: String, orderStatus: String,
        changeReasonId: Int, changeReason: String, createIp: String
    ): HttpResult<*> {
        return apiCall {
            // Uses the same argument list as confirmReceipt. The caller supplies the client IP.
            RetrofitHelper.service.cancelOrder(
                customerId, orderNumber, orderStatus, changeReasonId, changeReason, createIp
            )
        }
    }

    suspend fun cancelSubscribe(): HttpResult<*> {
        // Sends the fixed "1" and an empty string ahead of the stored customerId.
        return apiCall { RetrofitHelper.service.cancelSubscribe("1", "", customerId) }
    }

    suspend fun changPwd(
        tempId: Int, email: String, code: String, password: String
    ): HttpResult<*> {
        // The fully qualified name selects the package-level changPwd. An unqualified call with
        // these four arguments would resolve to this member and call itself.
        return apiCall { com.mitanix.dx.model.changPwd(tempId, email, code, password) }
    }

    suspend fun changeEmail(
        pwd: String, newEmail: String
    ): HttpResult<*> {
        // The stored oldEmail is sent as the current address, and the caller supplies only the
        // password and the new address.
        return apiCall { RetrofitHelper.service.changeEmail(customerId, pwd, oldEmail, newEmail) }
    }

    suspend fun changePassword(oldPassword: String, newPassword: String): HttpResult<*> {
        return apiCall {
            RetrofitHelper.service.changePassword(customerId, oldPassword, newPassword)
        }
    }

    suspend fun changeProductNum(
        shipModel: String, storeId: Int, productId: String, sku: String, qty: Int,
    ): HttpResult<QtyChangeModel> {
        return apiCall {
            // The order is customerId then guestId here, but guestId then customerId in
            // changeShippingMethod. Each follows its own service signature, and because both are
            // Strings a swap would compile.
            RetrofitHelper.service.changeProductNum(
                customerId, guestId, currency, shipTo, lang,
                productId, sku, shipModel, qty, storeId
            )
        }
    }

    suspend fun changeShippingMethod(
        shipModel: String, storeId: Int, productId: String, sku: String, qty: Int,
        from: String, isBuyNow: String
    ): HttpResult<ShippingMethodModel> {
        return apiCall {
            // The trailing 0 is a fixed value. isBuyNow and from pass through as strings.
            RetrofitHelper.service.changeShippingMethod(
                guestId, customerId, currency, shipTo, shipModel, storeId,
                productId, sku, qty, lang, from, isBuyNow, 0
            )
        }
    }

    suspend fun confirmReceipt(
        orderNumber: String, orderStatus: String,
        changeReasonId: Int, changeReason: String, createIp: String
    ): HttpResult<*> {
        return apiCall {
            RetrofitHelper.service.confirmReceipt(
                customerId, orderNumber, orderStatus, changeReasonId, changeReason, createIp
            )
        }
    }

    suspend fun delAddress(addressIds: List<Int>): HttpResult<*> {
        // The body holds "CustomerID" and the whole id list under "AddressID" as one array value.
        // An empty list is still sent.
        val map: ArrayMap<String, Any> = ArrayMap<String, Any>()
        map["CustomerID"] = customerId
        map["AddressID"] = addressIds
        // The qualified name selects the package-level delAddress that takes the map, not this
        // member.
        return apiCall { com.mitanix.dx.model.delAddress(map) }

    }

    suspend fun delCreditCard(id: String): HttpResult<*> {
        return apiCall { RetrofitHelper.service.delCreditCard(customerId, id) }
    }

    suspend fun delOrder(orderNumber: String): HttpResult<*> {
        return apiCall { RetrofitHelper.service.delOrder(customerId, orderNumber) }
    }

    suspend fun delWish(spu: String): HttpResult<*> {
        return apiCall {
            // Uses the same customer-or-guest fallback as addWish. While customerId stays empty,
            // an item added as a guest is addressed by the same guest id.
            RetrofitHelper.service.delWish(
                spu,
                if (customerId.isEmpty()) guestId else customerId
            )
        }
    }

    suspend fun deleteWishList(groupId: Int): HttpResult<*> {
        return apiCall {
            RetrofitHelper.service.deleteWishList(customerId, groupId)
        }
    }

    suspend fun getActivityTitle(): HttpResult<ActivityTitle> {
        return apiCall { RetrofitHelper.service.getActivityTitle(lang) }
    }

    suspend fun getAddress(): HttpResult<List<Address>> {
        return apiCall { RetrofitHelper.service.getAddress(customerId) }
    }

    suspend fun getAfterSaleList(
        page: Int,
        orderNumber: String,
        startTime: String,
        endTime: String
    ): HttpResult<Orders> {
        return apiCall {
            // The fixed "900" goes between customerId and the caller's order number and date
            // range.
            RetrofitHelper.service.getAfterSaleList(
                page,
                customerId,
                "900",
                orderNumber,
                startTime,
                endTime
            )
        }
    }

    suspend fun getAfterSaleDetail(orderId: String): HttpResult<AfterSaleDetail> {
        return apiCall { RetrofitHelper.service.getAfterSaleDetail(orderId, customerId) }
    }

    suspend fun getAfterSaleProgress(afterSaleId: Int): HttpResult<List<AfterSaleProgress>> {
        return apiCall { RetrofitHelper.service.getAfterSaleProgress(afterSaleId, customerId) }
    }

    suspend fun getBaseSpuInfo(spu: String): HttpResult<Detail> {
        return apiCall {
            RetrofitHelper.service.getBaseSpuInfo(
                spu,
                lang,
                currency,
                shipTo
            )
        }
    }

    suspend fun getCartCount(): HttpResult<*> {
        return apiCall {
            // Sends only the fallback id. getCart below instead sends customerId, username and
            // guestId separately, plus the fixed 1.
            RetrofitHelper.service.getCartCount(
                if (customerId.isEmpty()) guestId else customerId
            )
        }
    }

    suspend fun getCart(): HttpResult<Cart> {
        return apiCall {
            RetrofitHelper.service.getCart(
                customerId,
                username,
                guestId,
                currency,
                shipTo,
                lang,
                1
            )
        }
    }

    suspend fun getCartRelatedProduct(spu: String): HttpResult<List<Product>> {
        return apiCall {
            RetrofitHelper.service.getCartRelatedProduct(
                spu,
                lang,
                currency,
                shipTo
            )
        }
    }

    suspend fun getCategoryList(id: Int, page: Int, key: String): HttpResult<ProductList> {
        // The map is filled before apiCall runs, so its values are read here. The caller's key is
        // put after "lastCategory" but before the fixed fields, so a key that matches a later
        // field is overwritten. Example: key "page" first stores "true", then the page number
        // replaces it.
        val map = ArrayMap<String, Any>()
        map["lastCategory"] = id
        map[key] = "true"
        map["lang"] = lang
        map["currency"] = currency
        map["page"] = page
        map["country"] = shipTo
        // The qualified name selects the package-level getCategoryList taking the map.
        return apiCall { com.mitanix.dx.model.getCategoryList(map) }
    }

    suspend fun getCategoryPageList(id: Int, page: Int, key: String, value: String): HttpResult<ProductList> {
        val map = ArrayMap<String, Any>()
        map["lastCategory"] = id
        // Works like getCategoryList, except the caller also supplies the value. Example: key
        // "sort" with value "price" adds "sort":"price". A key of "lastCategory" would replace the
        // id.
        map[key] = value
        map["lang"] = lang
        map["currency"] = currency
        map["page"] = page
        map["country"] = shipTo
        return apiCall { com.mitanix.dx.model.getCategoryPageList(map) }
    }


    /*
     * customerId, username, guestId, lang, currency and shipTo come from the preferences above and
     * are read when each call runs, so requests use the values current at that moment.
     */

    /**
     * 获取结算数据
     */
    suspend fun getCheckoutListData(isBuyNow: String, shipTo: String): HttpResult<Cart> {
        // The shipTo parameter shadows the stored property, so the caller's country is sent. The
        // fixed "PayPal" and "0" fill the last two slots.
        return apiCall {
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
        // reason and status are Ints passed through unchanged alongside the stored customerId.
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
        // Sends an empty channel name. The overload taking channelName sends the caller's value
        // instead.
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
        // Same field layout as getMvpList, with an added "activity_id" and the category stored
        // under "firstCategory".
        val paramMap = ArrayMap<String, Any>()
        paramMap["activity_id"] = activityId
        paramMap["firstCategory"] = categoryId
        paramMap["lang"] = lang
        paramMap["currency"] = currency
        paramMap["page"] = page
        paramMap["country"] = shipTo

        // Not wrapped in apiCall, so the service call's result or exception reaches the caller
        // directly. The map is serialised with toJsonString and sent as a JSON request body, and
        // this media-type literal parses, so toMediaTypeOrNull returns a type here.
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
        // Takes the same pid and stored lang as getClass, but calls a different endpoint.
        RetrofitHelper.service.getFirstLevel(pid, lang)
    }

    /**
     * 获取闪购商品列表
     */
    suspend fun getFlash(page: Int): HttpResult<ProductList> {
        // A direct service call without apiCall.
        return RetrofitHelper.service.getFlash(lang, currency, shipTo, page)
    }

    /**
     * 浮标
     */
    suspend fun getFloatBanners(): HttpResult<List<Banner>> = apiCall {
        // The qualified name selects the package-level getFloatBanners, which takes no arguments.
        com.mitanix.dx.model.getFloatBanners()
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
        // The caller's key goes in after "firstCategory", so key "firstCategory" would replace the
        // id with value. The map is then sent as a JSON body inside apiCall.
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
        // Here the category id is stored under "category", not "firstCategory" or "lastCategory",
        // and the caller's key is set to "true".
        paramMap["category"] = id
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



    /*
     * Each method builds one service request, adding the current language, customer id, ship-to or
     * currency from the preferences above where the endpoint needs them.
     */

    /**
     * 获取最新海报图
     * */
    suspend fun getNewBanner(): HttpResult<List<Banner>> {
        return apiCall {
            RetrofitHelper.service.getNewBanner(lang)
        }
    }

    /**
     * 获取最新类目
     * */
    suspend fun getNewCategory(): HttpResult<List<Category>> {
        return apiCall {
            RetrofitHelper.service.getNewCategory(lang)
        }
    }

    /**
     * 获取最新优惠券
     * */
    suspend fun getNewCoupon(): HttpResult<NewArrivalCoupons> {
        return apiCall {
            RetrofitHelper.service.getNewCoupon(lang)
        }
    }

    /**
     * 通知消息：列表
     * */
    suspend fun getNotificationList(
        page: Int,
        type: String
    ): HttpResult<Notifications> {
        // A direct service call without apiCall.
        return RetrofitHelper
            .service
            .getNotificationList(
                page,
                customerId,
                lang,
                type
            )
    }

    /**
     * 订单：配置信息
     * */
    suspend fun getOrderConfig(): HttpResult<List<Reason>> {
        return apiCall {
            // The fixed config name "order_cancel_reason" selects which configuration list is
            // fetched.
            RetrofitHelper.service.getOrderConfig("order_cancel_reason")
        }
    }

    /**
     * 订单：数量
     * */
    suspend fun getOrderCount(): HttpResult<Counts> {
        return apiCall {
            // customerId is read inside the block, so the id in use when the block runs is
            // the one sent.
            RetrofitHelper
                .service
                .getOrderCount(
                    customerId
                )
        }
    }

    /**
     * 订单：详情
     * */
    suspend fun getOrderInfo(orderId: Int): HttpResult<OrderInfo> {
        return apiCall {
            // orderId is an Int here, while getAfterSaleDetail takes a String id.
            RetrofitHelper
                .service
                .getOrderInfo(
                    customerId,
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
                    customerId,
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
                    orderId
                )
        }
    }

    /**
     * 获取物流轨迹
     * */
    suspend fun getPackageTrace(trackingNumber: String): HttpResult<List<Tracking>> {
        return apiCall {
            RetrofitHelper.service.getPackageTrace(trackingNumber)
        }
    }

    /**
     * 支付：获取支付 token
     * */
    suspend fun getPayToken(orderNumber: String): HttpResult<String> {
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
        // The currency parameter shadows the stored one, so the caller's currency is sent. The
        // fixed "12" is the last argument.
        return apiCall {
            RetrofitHelper
                .service
                .getPayType(
                    customerId,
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
        // Calls the points endpoint directly without apiCall, passing the page and the stored
        // customerId.
        return RetrofitHelper
            .service
            .getPointsBasicInfo(
                page,
                customerId
            )
    }

    /**
     * 获取浏览历史
     * */
    suspend fun getProductViewHistory(spu: String): HttpResult<List<Product>> {
        return apiCall {
            // The order here is shipTo, lang, currency, while getRelatedProduct sends lang,
            // currency, shipTo. Each order follows its own service signature.
            RetrofitHelper
                .service
                .getProductViewHistory(
                    spu,
                    shipTo,
                    lang,
                    currency
                )
        }
    }

    /**
     * 获取推荐
     * */
    suspend fun getRecommend(): HttpResult<List<Recommend>> {
        return apiCall {
            RetrofitHelper.service.getRecommend(lang)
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
                    customerId,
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
        // A direct service call without apiCall, taking both codes from the caller.
        return RetrofitHelper
            .service
            .getRegion(
                countryCode,
                code
            )
    }


    /*
     * The lang, currency, shipTo, customerId and guestId values are read each time a request lambda
     * runs, so every request uses whatever values are current at that moment.
     */

    suspend fun getRelatedProduct(spu: String): HttpResult<List<Product>> = apiCall {
        // Same four arguments as getCartRelatedProduct, but sent to the related-products endpoint.
        RetrofitHelper.service.getRelatedProducts(spu, lang, currency, shipTo)
    }

    //获取评论列表
    suspend fun getReviewsList(productId: String, page: String): HttpResult<ReviewList> = apiCall {
        RetrofitHelper.service.getReviewsList(productId, page)
    }

    //获取申请售后类型
    suspend fun getSelectAfterSale(orderNumber: String): HttpResult<List<AfterSaleType>> = apiCall {
        RetrofitHelper.service.getSelectAfterSale(customerId, orderNumber)
    }

    //获取卖家优惠券
    suspend fun getSellerCoupon(
        brandId: String,
        categoryPath: String,
        spu: String,
        storeId: String
    ): HttpResult<DetailCoupons> = apiCall {
        RetrofitHelper.service.getSellerCoupon(brandId, categoryPath, spu, storeId)
    }

    //获取ship费用及信息
    suspend fun getShipModel(
        spu: String,
        sku: String,
        qty: String,
        shipTo: String,
        currency: String
    ): HttpResult<List<ShippingMethodModel>> = apiCall {
        // The shipTo and currency parameters shadow the stored values. lang still comes from
        // preferences, and an empty string fills the last slot.
        RetrofitHelper.service.getShipModel(spu, sku, qty, shipTo, currency, lang, "")
    }

    //获取商品描述
    suspend fun getSupOverview(spu: String): HttpResult<Descriptions> = apiCall {
        RetrofitHelper.service.getSupOverview(spu)
    }

    //获取Top产品
    suspend fun getTopProduct(): HttpResult<List<Product>> = apiCall {
        RetrofitHelper.service.getTopProduct(lang, currency, shipTo)
    }

    //获取热销商品列表
    suspend fun getTopSellerList(
        id: Int,
        page: Int,
        key: String,
        value: String
    ): HttpResult<ProductList> {
        // Same field layout as getMvpList, and a caller key matching "firstCategory" replaces the
        // id.
        val map = ArrayMap<String, Any>()
        map["firstCategory"] = id
        map[key] = value
        map["lang"] = lang
        map["currency"] = currency
        map["page"] = page
        map["country"] = shipTo

        // The single-map call cannot match this four-argument member, so it resolves to another
        // getTopSellerList. Its result is cast to HttpResult<ProductList>, a cast that generic
        // erasure leaves unchecked at runtime.
        return apiCall { getTopSellerList(map) } as HttpResult<ProductList>
    }

    //检查更新
    suspend fun getVersion(): HttpResult<Version> = apiCall {
        RetrofitHelper.service.getVersion("1")
    }

    //获取愿望清单分组
    suspend fun getWishList(): HttpResult<List<WishList>> = apiCall {
        RetrofitHelper.service.getWishList(customerId)
    }


    //获取该分组下面的商品列表
    suspend fun getWishListProduct(groupId: Int): HttpResult<List<Product>> = apiCall {
        RetrofitHelper.service.getWishListProduct(customerId, groupId, currency, lang)
    }


    //判断此产品是否在愿望清单中
    suspend fun isWish(spu: String): HttpResult<String> = apiCall {
        RetrofitHelper.service.isWish(
            spu, if (customerId.isEmpty())
                guestId
            else customerId
        )
    }

    //登录
    suspend fun login(email: String, passWord: String): HttpResult<User>? = apiCall {
        // The declared return type is nullable, so callers must handle a null HttpResult as well
        // as its contents.
        RetrofitHelper.service.login(email, passWord)
    }

    //取回密码
    suspend fun passwordFind(email: String): HttpResult<TempId> = apiCall {
        RetrofitHelper.service.passwordFind(email)
    }

    //下单
    suspend fun placeOrder(
        currency: String,
        isBuyNow: String,
        addressId: String,
        cpf: String,
        shipTo: String,
        message: List<Message>,
        tariff: List<Tariff>
    ): HttpResult<String> {
        // The currency and shipTo parameters shadow the stored ones, and lang comes from
        // preferences. The fixed "20" goes under "order_from", and the message and tariff lists
        // are nested as arrays under "message" and "TariffInsurance".
        val data = ArrayMap<String, Any>()
        data["customer_id"] = customerId
        data["currency"] = currency
        data["lang"] = lang
        data["order_from"] = "20"
        data["IsBuyNow"] = isBuyNow
        data["customer_address_id"] = addressId
        data["CPF"] = cpf
        data["country"] = shipTo
        data["message"] = message
        data["TariffInsurance"] = tariff
        return apiCall { placeOrderRequest(data) }
    }

    //优惠券领取
    suspend fun receiveCoupon(couponId: Int): HttpResult<*> = apiCall {
        RetrofitHelper.service.receiveCoupon(customerId, couponId, lang)
    }

    //注册
    suspend fun register(
        email: String,
        passWord: String,
        firstName: String,
        lastName: String
    ): HttpResult<User>? = apiCall {
        registerRequest(email, passWord, firstName, lastName)
    }

    //删除购物车
    suspend fun removeProductFromCar(list: ArrayList<RemoveProductModel>): HttpResult<CartNums> {
        // Both CustomerId and GuestId are sent whatever their values, with the SKU list under
        // "SkuInfo". The map is built before apiCall runs.
        val data = ArrayMap<String, Any>()
        data["CustomerId"] = customerId
        data["GuestId"] = guestId
        data["SkuInfo"] = list

        return apiCall { removeProductFromCarRequest(data) }
    }

    //新增/编辑收货地址
    suspend fun saveAddress(address: Address): HttpResult<Address> = apiCall {
        saveAddressRequest(address)
    }

    //修改个人信息
    suspend fun saveProfile(
        firstName: String,
        lastName: String,
        gender: String,
        birthday: String,
        photoPath: String
    ): HttpResult<*> = apiCall {
        RetrofitHelper.service.saveProfile(customerId, firstName, lastName, gender, birthday, photoPath)
    }

    //商品搜索
    suspend fun searchProduct(
        page: Int,
        word: String,
        sale: String,
        price: String,
        review: String,
        time: String
    ): ProductList = RetrofitHelper.service.searchProduct(
        word,
        lang,
        currency,
        page,
        shipTo,
        "true",
        sale, price, review, time
    )


    /**
     * 购物车
     */
    suspend fun toCheckout(carProductArray: Array<CarProduct>) = apiCall {
        // Unlike the category methods, this map is built inside the apiCall block. Nullable values
        // are allowed in it, and the whole array goes under "Skus".
        val params = ArrayMap<String, Any?>()
        params["CustomerId"] = customerId
        params["GuestId"] = guestId
        params["ShippToCountry"] = shipTo
        params["Skus"] = carProductArray
        toCheckoutRequest(params)
    }

    suspend fun toCheckout(
        spu: String,
        sku: String,
        qty: String,
        shippingService: String
    ) = apiCall { val customerOrGuestId : String = if (customerId.isEmpty()) guestId else customerId
        // The first argument uses the customer-or-guest fallback, and guestId is also sent
        // separately in the third slot.
        RetrofitHelper.service.toCheckout(customerOrGuestId, username, guestId, currency, shipTo, lang, spu, sku, qty, shippingService)
    }

    suspend fun setSelectedState(carProductStateArray: Array<CarProductState>) = apiCall {
        // Besides the ids and locale, the body carries the state array under "Data" and a fixed
        // "version" of 1.
        val params = ArrayMap<String, Any?>()
        params["CustomerId"] = customerId
        params["GuestId"] = guestId
        params["Currency"] = currency
        params["Country"] = shipTo
        params["Lang"] = lang
        params["Data"] = carProductStateArray
        params["version"] = 1
        setSelectedStateRequest(params)
    }

    /**
     * 支付
     */
    suspend fun submitPay(body: String) = apiCall {
        // The body string passes to submitPayRequest unchanged. The caller builds the whole
        // payment payload.
        submitPayRequest(body)
    }


    suspend fun updateWishList(groupId: Int, groupName: String) = apiCall {
        RetrofitHelper.service.updateWishList(customerId, groupId, groupName)
    }

    suspend fun getRecommend(page: Int) = apiCall {
        // This overload sends the fallback id and paging. The no-argument getRecommend sends only
        // lang.
        val customerOrGuestId : String = if (customerId.isEmpty()) guestId else customerId
        RetrofitHelper.service.getRecommend(customerOrGuestId, lang, currency, shipTo, page)
    }


    /**
     * The caller builds the multipart parts, which are passed through as one list.
     */
    suspend fun uploadImg(part: List<MultipartBody.Part>) = apiCall {
        RetrofitHelper.service.uploadImg(part)
    }

    suspend fun setRead(id: Int) = apiCall {
        // Marks one notification as read for the stored customer.
        RetrofitHelper.service.setRead(id, customerId)
    }

    suspend fun setDefault(addressId: Int) = apiCall {
        RetrofitHelper.service.setDefault(customerId, addressId)
    }

    /**
     * The customerId parameter shadows the stored property, so the caller's id is sent. The
     * single-argument overload below sends the stored one.
     */
    suspend fun setRegId(customerId: String, token: String) = apiCall {
        RetrofitHelper.service.setRegId(customerId, token)
    }

    suspend fun setRegId(regId: String) = apiCall {
        RetrofitHelper.service.setRegId(customerId, regId)
    }

    suspend fun getCreditCard(channelName: String) = apiCall {
        RetrofitHelper.service.getCreditCard(customerId, channelName)
    }

    /**
     * Sends only the stored customerId, where addSubscribe also sends the stored email.
     */
    suspend fun subscribe() = apiCall {
        RetrofitHelper.service.subscribe(customerId)
    }

    suspend fun useCoupon(
        coupon: Coupon,
        storeId: Int,
        productId: String,
        sku: String,
        qty: Int
    ) = apiCall {
        // Only couponId and discountLevel are taken from the coupon. The rest mirrors
        // changeProductNum's customer, guest, currency and country fields.
        RetrofitHelper.service.useCoupon(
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
