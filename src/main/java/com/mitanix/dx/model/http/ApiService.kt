/*
 * Declares the app's server endpoints as Retrofit suspend functions, one per request, so each call
 * builds an HTTP request from the method's annotations and returns the decoded response. Most
 * methods post application/x-www-form-urlencoded bodies built from @Field parameters. A few take a
 * RequestBody the caller has already built, one uploads multipart parts, and a handful use GET
 * with @Query values in the URL. Nearly every response is wrapped in HttpResult, typed with the
 * payload class or left as a star projection when the payload is not read as a typed value. The
 * interface keeps no state and sets no order of calls.
 */
package com.mitanix.dx.model.http

import com.mitanix.dx.model.ActivityTitle
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.AfterSaleDetail
import com.mitanix.dx.model.AfterSaleProgress
import com.mitanix.dx.model.AfterSaleType
import com.mitanix.dx.model.AfterSales
import com.mitanix.dx.model.Banner
import com.mitanix.dx.model.Cart
import com.mitanix.dx.model.CartNums
import com.mitanix.dx.model.Category
import com.mitanix.dx.model.ComplaintDetail
import com.mitanix.dx.model.ComplaintList
import com.mitanix.dx.model.Country
import com.mitanix.dx.model.Counts
import com.mitanix.dx.model.Coupon
import com.mitanix.dx.model.Coupons
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.Descriptions
import com.mitanix.dx.model.Detail
import com.mitanix.dx.model.DetailCoupons
import com.mitanix.dx.model.HomeCoupons
import com.mitanix.dx.model.HttpResult
import com.mitanix.dx.model.Lang
import com.mitanix.dx.model.MessageType
import com.mitanix.dx.model.Msg
import com.mitanix.dx.model.MyCoupon
import com.mitanix.dx.model.NewArrivalCoupons
import com.mitanix.dx.model.Notifications
import com.mitanix.dx.model.OrderInfo
import com.mitanix.dx.model.Orders
import com.mitanix.dx.model.PayType
import com.mitanix.dx.model.Points
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.ProductList
import com.mitanix.dx.model.QtyChangeModel
import com.mitanix.dx.model.Reason
import com.mitanix.dx.model.Recommend
import com.mitanix.dx.model.Region
import com.mitanix.dx.model.ReviewList
import com.mitanix.dx.model.ShippingMethodModel
import com.mitanix.dx.model.TempId
import com.mitanix.dx.model.Tracking
import com.mitanix.dx.model.User
import com.mitanix.dx.model.Version
import com.mitanix.dx.model.WishList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every function is suspend, so it can only be called from a coroutine or another suspend
 * function, which waits until the response is decoded. A path that starts with "/" replaces the
 * path of the base URL. A path without it, such as app/Coupon/index, is resolved against the base
 * URL's own path. The two kinds therefore reach the same folder only when the base URL has no
 * path.
 */
interface ApiService {

    /**
     * This is a GET with no parameters, so the request has no body and no query string. The
     * nullable return type means a response with no body, such as a 204, yields null instead of an
     * exception. The star-projected payload can't be read as a typed value.
     */
    @GET("/user/logout/json")
    suspend fun logout(): HttpResult<*>?

    @FormUrlEncoded
    @POST("/app/Customer/LoginForToken")
    suspend fun login(
        @Field("AccountName") email: String,
        @Field("Password") password: String
    ): HttpResult<User>?

    @FormUrlEncoded
    @POST("/app/Customer/registerCustomer")
    suspend fun register(
        @Field("Email") email: String,
        @Field("Password") password: String,
        @Field("FirstName") firstName: String,
        @Field("LastName") lastName: String,
        @Field("ClientSource") clientSource: String
    ): HttpResult<User>?

    @FormUrlEncoded
    @Headers("url_name:search")
    @POST("/walle/select/")
    suspend fun searchProduct(
        @Query("word") word: String,
        @Field("lang") lang: String,
        @Field("currency") currency: String,
        @Field("page") page: Int,
        @Field("country") country: String,
        @Field("salesRank") salesRank: String,
        @Field("salesCounts") salesCounts: String,
        @Field("priceSort") priceSort: String,
        @Field("reviewCount") reviewCount: String,
        @Field("addTimeSort") addTimeSort: String
    ): ProductList


    /**
     * Only the type field is sent. The return type is non-nullable, so unlike logout, a successful
     * response with no body raises an exception instead of returning null.
     */
    @FormUrlEncoded
    @POST("/app/Common/version")
    suspend fun getVersion(
        @Field("type") type: String
    ): HttpResult<Version>

    /**
     * The path has no leading slash, so it is resolved against the base URL's path rather than
     * from the host root. Only lang is sent, and the data decodes as HomeCoupons.
     */
    @FormUrlEncoded
    @POST("app/index/indexCoupnoInfo")
    suspend fun getCoupon(
        @Field("lang") lang: String
    ): HttpResult<HomeCoupons>

    /**
     * This is one of two getRecommend overloads. It takes only lang and posts to the category
     * top-data path. The five-argument overload posts to productExtension/getRecommend instead,
     * and Kotlin picks between them by the arguments given.
     */
    @FormUrlEncoded
    @POST("/app/index/getCategoryTopData")
    suspend fun getRecommend(
        @Field("lang") lang: String
    ): HttpResult<List<Recommend>>

    /**
     * Sends lang, currency and country as form fields. Retrofit writes them in parameter order.
     * The data decodes as a list of Product.
     */
    @FormUrlEncoded
    @POST("/app/index/getTopProduct")
    suspend fun getTopProduct(
        @Field("lang") lang: String,
        @Field("currency") currency: String,
        @Field("country") country: String
    ): HttpResult<List<Product>>

    /**
     * Only lang is sent. The data decodes as a list of Category, the same element type that
     * getFirstLevel and getClass return.
     */
    @FormUrlEncoded
    @POST("/app/Product/getNewcategories")
    suspend fun getNewCategory(
        @Field("lang") lang: String
    ): HttpResult<List<Category>>

    /**
     * The data decodes as a plain list of strings, so each entry is used as text with no wrapping
     * type.
     */
    @FormUrlEncoded
    @POST("/app/BaseConfig/getHotSearchWords")
    suspend fun getHotSearchWords(
        @Field("lang") lang: String
    ): HttpResult<List<String>>

    /**
     * Has the same single-field request shape as getNewCategory but decodes a list of Banner.
     * getFloatBanners returns the same element type from a different path, keyed by customer id.
     */
    @FormUrlEncoded
    @POST("/app/Product/getNewBanner")
    suspend fun getNewBanner(
        @Field("lang") lang: String
    ): HttpResult<List<Banner>>

    /**
     * page is an Int converted to its decimal text, so page 2 goes out as page=2. The result is a
     * ProductList wrapped in HttpResult, while searchProduct returns a bare ProductList.
     */
    @FormUrlEncoded
    @POST("/app/index/getFlashDealsV2")
    suspend fun getFlash(
        @Field("lang") lang: String, @Field("currency") currency: String, @Field("country") country: String,
        @Field("page") page: Int
    ): HttpResult<ProductList>

    /**
     * Posts only CustomerId to the home-data path, with no lang field, and decodes the data as a
     * list of Banner.
     */
    @FormUrlEncoded
    @POST("/app/common/getHomeData")
    suspend fun getFloatBanners(
        @Field("CustomerId") customerId: String
    ): HttpResult<List<Banner>>

    /**
     * Sends lang alone and decodes NewArrivalCoupons, which is a different type from the
     * HomeCoupons returned by getCoupon.
     */
    @FormUrlEncoded
    @POST("/app/Product/getNewCoupon")
    suspend fun getNewCoupon(
        @Field("lang") lang: String
    ): HttpResult<NewArrivalCoupons>

    /**
     * This is the five-argument getRecommend overload. page is sent as decimal text (page 3
     * becomes page=3) next to the customer and locale fields.
     */
    @FormUrlEncoded
    @POST("/app/productExtension/getRecommend")
    suspend fun getRecommend(
        @Field("CustomerId") customerId: String,
        @Field("lang") lang: String,
        @Field("currency") currency: String,
        @Field("country") country: String,
        @Field("page") page: Int
    ): HttpResult<List<Product>>

    /**
     * All six values are Strings, and the customer id goes out under the key ID. Retrofit skips
     * only null fields and these parameters can't be null, so an empty string is still sent as the
     * key with an empty value.
     */
    @FormUrlEncoded
    @POST("/app/Customer/saveProfile")
    suspend fun saveProfile(
        @Field("ID") customerId: String,
        @Field("FirstName") firstName: String,
        @Field("LastName") lastName: String,
        @Field("Gender") gender: String,
        @Field("Birthday") birthday: String,
        @Field("PhotoPath") photoPath: String
    ): HttpResult<*>

    /**
     * 获取订单列表
     */
    @FormUrlEncoded
    @POST("/orderfrontend/MyOrder/getOrderList")
    suspend fun getOrderList(
        @Field("page") page: Int,
        @Field("customer_id") customerId: String,
        @Field("order_status") orderStatus: String,
        @Field("order_branch_status") branchStatus: String,
        @Field("order_number") orderNumber: String,
        @Field("create_on_start") startTime: String,
        @Field("create_on_end") endTime: String,
    ): HttpResult<Orders>

    /**
     * CancelReasonIDs[] is bound to a single String, so exactly one pair with that key is sent.
     * The List-typed imgs[] fields elsewhere repeat their key once per element instead.
     */
    @FormUrlEncoded
    @POST(" app/Subscribe/cancelSubscribe")
    suspend fun cancelSubscribe(
        @Field("CancelReasonIDs[]") ids: String,
        @Field("OtherCancelReason") reason: String,
        @Field("customer_id") customerId: String
    ): HttpResult<*>

    /**
     * Sends customer_id and decodes a list of MessageType. Key spelling varies between endpoints:
     * customer_id here, CustomerID in setRegId and getNotificationList. A parameter copied from
     * one method to another needs its key checked as well.
     */
    @FormUrlEncoded
    @POST("/app/MyOrder/getMessageType")
    suspend fun getMessageType(
        @Field("customer_id") customerId: String
    ): HttpResult<List<MessageType>>

    /**
     * The address goes out under the capitalised key Email, and the data decodes as a TempId.
     */
    @FormUrlEncoded
    @POST("/app/users/passwordFind")
    suspend fun passwordFind(
        @Field("Email") email: String
    ): HttpResult<TempId>

    /**
     * Sends CustomerID and RegId as form fields and decodes the payload as a String.
     */
    @FormUrlEncoded
    @POST("/app/users/setRegId")
    suspend fun setRegId(
        @Field("CustomerID") customerId: String,
        @Field("RegId") regId: String
    ): HttpResult<String>

    /**
     * customerId is an Int here and is sent as decimal text, while most other methods take the
     * customer id as a String. The type field is passed through as given, alongside the
     * verification code and the new password.
     */
    @FormUrlEncoded
    @POST("/app/users/verifyUserCode")
    suspend fun changPwd(
        @Field("CustomerID") customerId: Int,
        @Field("Email") email: String,
        @Field("VerificationCode") code: String,
        @Field("Password") password: String,
        @Field("type") type: String
    ): HttpResult<*>

    /**
     * pid is an Int sent as decimal text. getClass posts the same pid and lang pair to a different
     * path, and both decode a list of Category.
     */
    @FormUrlEncoded
    @POST("/app/productClass/index")
    suspend fun getFirstLevel(
        @Field("pid") pid: Int,
        @Field("lang") lang: String
    ): HttpResult<List<Category>>

    /**
     * Uses the same fields and result type as getFirstLevel; only the path differs.
     */
    @FormUrlEncoded
    @POST("/app/productClass/getClass")
    suspend fun getClass(
        @Field("pid") pid: Int,
        @Field("lang") lang: String
    ): HttpResult<List<Category>>

    /**
     * Sends lang only and decodes a single ActivityTitle object rather than a list.
     */
    @FormUrlEncoded
    @POST("/app/ProductActivity/getActivityTitle")
    suspend fun getActivityTitle(
        @Field("lang") lang: String
    ): HttpResult<ActivityTitle>

    /**
     * Sends only customer_id, and the payload decodes as an Int rather than an object.
     */
    @FormUrlEncoded
    @POST("/app/Subscribe/index")
    suspend fun subscribe(
        @Field("customer_id") customerId: String
    ): HttpResult<Int>

    /**
     * The path is relative, with no leading slash. is_used is a String, so the caller's text is
     * sent exactly as given, and page is sent as decimal text.
     */
    @FormUrlEncoded
    @POST("app/Coupon/index")
    suspend fun getCouponList(
        @Field("page") page: Int,
        @Field("customer_id") customerId: String,
        @Field("lang") lang: String,
        @Field("is_used") isUsed: String
    ): HttpResult<List<MyCoupon>>

    /**
     * Posts page, CustomerID, lang and msg_type to the V2 message list and decodes a Notifications
     * object. setRead later addresses a single entry by its Int id.
     */
    @FormUrlEncoded
    @POST("/app/Msg/indexV2")
    suspend fun getNotificationList(
        @Field("page") page: Int,
        @Field("CustomerID") customerId: String,
        @Field("lang") lang: String,
        @Field("msg_type") type: String,
    ): HttpResult<Notifications>

    /**
     * This is a GET, so id and CustomerID are appended to the URL as a query string instead of a
     * body. For example, id 15 with customer abc gives ?id=15&CustomerID=abc.
     */
    @GET("/app/Msg/edit")
    suspend fun setRead(
        @Query("id") id: Int,
        @Query("CustomerID") customerId: String
    ): HttpResult<*>

    /**
     * Sends five text fields, including version as a String. getCart sends its own version field
     * as an Int.
     */
    @FormUrlEncoded
    @POST("/app/Checkout/getPayTypeV2")
    suspend fun getPayType(
        @Field("CustomerID") customerId: String,
        @Field("Currency") currency: String,
        @Field("Country") country: String,
        @Field("OrderNumber") orderNumber: String,
        @Field("version") version: String
    ): HttpResult<List<PayType>>

    /**
     * Decodes a list of WishList for the customer. The group_id sent by getWishListProduct,
     * addWish, updateWishList and deleteWishList is always an Int.
     */
    @FormUrlEncoded
    @POST("/app/Group/index")
    suspend fun getWishList(
        @Field("customer_id") customerId: String
    ): HttpResult<List<WishList>>

    /**
     * The path is relative. group_id is an Int sent as decimal text. currency and lang are sent,
     * but no country field.
     */
    @FormUrlEncoded
    @POST("app/Group/getWishList")
    suspend fun getWishListProduct(
        @Field("customer_id") customerId: String,
        @Field("group_id") groupId: Int,
        @Field("currency") currency: String,
        @Field("lang") lang: String
    ): HttpResult<List<Product>>

    /**
     * The price is a String, so it is sent exactly as the caller formatted it, with no numeric
     * conversion here. The group_id Int chooses the target group.
     */
    @FormUrlEncoded
    @POST("/app/MyWish/addWish")
    suspend fun addWish(
        @Field("SPU") spu: String, @Field("CustomerID") customerID: String, @Field("Username") username: String,
        @Field("PriceWhenAdded") price: String, @Field("group_id") groupId: Int
    ): HttpResult<*>

    /**
     * Identifies the wish entry only by SPU and CustomerID. No group_id is sent, unlike addWish.
     */
    @FormUrlEncoded
    @POST("/app/MyWish/delWish")
    suspend fun delWish(
        @Field("SPU") spu: String, @Field("CustomerID") customerID: String
    ): HttpResult<*>

    /**
     * Sends the same two fields as delWish. The answer decodes as a String payload, not a Boolean,
     * so any yes/no reading has to come from its text.
     */
    @FormUrlEncoded
    @POST("/app/MyWish/isWish")
    suspend fun isWish(
        @Field("SPU") spu: String, @Field("CustomerID") customerID: String
    ): HttpResult<String>

    /**
     * The path is relative. Sends an existing group_id together with the new group_name.
     * addWishList creates a group instead and returns an Int.
     */
    @FormUrlEncoded
    @POST("app/Group/save")
    suspend fun updateWishList(
        @Field("customer_id") customerId: String,
        @Field("group_id") groupId: Int,
        @Field("group_name") groupName: String
    ): HttpResult<*>

    /**
     * The path is relative. Only customer_id and the Int group_id are sent.
     */
    @FormUrlEncoded
    @POST("app/Group/del")
    suspend fun deleteWishList(
        @Field("customer_id") customerId: String,
        @Field("group_id") groupId: Int
    ): HttpResult<*>

    /**
     * Sends customer_id and group_name and decodes the data as an Int, which matches the Int
     * group_id taken by updateWishList and deleteWishList.
     */
    @FormUrlEncoded
    @POST("/app/Group/add")
    suspend fun addWishList(
        @Field("customer_id") customerId: String, @Field("group_name") groupName: String
    ): HttpResult<Int>

    /**
     * 获取地址
     */
    @FormUrlEncoded
    @POST("/app/Address/getAddress")
    suspend fun getAddress(
        @Field("CustomerID") customerId: String
    ): HttpResult<List<Address>>

    /**
     * 地址删除接口
     */
    @POST("/app/Address/delAddress")
    suspend fun delAddress(
        @Body body: RequestBody
    ): HttpResult<*>

    /**
     * 设置默认地址
     */
    @FormUrlEncoded
    @POST("/app/Address/setDefault")
    suspend fun setDefault(
        @Field("CustomerID") customerId: String,
        @Field("AddressID") addressId: Int
    ): HttpResult<*>

    /**
     * Takes a RequestBody built by the caller, which Retrofit sends unchanged with that body's own
     * media type. No field keys are declared here, so the body's format rests entirely on the
     * caller. The response decodes as a single Address.
     */
    @POST("/app/Address/saveAddress")
    suspend fun saveAddress(
        @Body body: RequestBody
    ): HttpResult<Address>

    @Multipart
    @POST("/app/Img/upload")
    suspend fun uploadImg(
        @Part partList: List<MultipartBody.Part>
    ): HttpResult<List<String>>

    /**
     * A POST with no parameters, so Retrofit sends an empty body. The data decodes as a list of
     * Country.
     */
    @POST("/app/region/getCountry")
    suspend fun getCountry(

    ): HttpResult<List<Country>>

    /**
     * Also a POST with an empty body. The currencies decode with the same Country type that
     * getCountry uses.
     */
    @POST("/app/commonality/getCurrency")
    suspend fun getCurrency(): HttpResult<List<Country>>

    /**
     * A POST with an empty body that decodes a list of Lang.
     */
    @POST("/app/commonality/getLangs")
    suspend fun getLang(): HttpResult<List<Lang>>

    /**
     * Posts CountryCode and Code and decodes a list of Region. The path starts at /share rather
     * than /app.
     */
    @FormUrlEncoded
    @POST("/share/Region/getRegionListV2")
    suspend fun getRegion(
        @Field("CountryCode") countryCode: String, @Field("Code") code: String
    ): HttpResult<List<Region>>

    /**
     * 获取物流
     */
    @FormUrlEncoded
    @POST("/app/Cart/getShipModel")
    suspend fun getShipModel(
        @Field("ProductID") productId: String,
        @Field("SkuID") sku: String,
        @Field("Qty") qty: String,
        @Field("ShipTo") shipTo: String,
        @Field("Currency") currency: String,
        @Field("Lang") lang: String,
        @Field("province") province: String,
    ): HttpResult<List<ShippingMethodModel>>

    /**
     * 使用优惠券
     */
    @FormUrlEncoded
    @POST("/app/Cart/useCoupon")
    suspend fun useCoupon(
        @Field("CustomerId") customerId: String,
        @Field("GuestId") guestId: String,
        @Field("Currency") currency: String,
        @Field("ShipTo") shipTo: String,
        @Field("StoreId") storeID: Int,
        @Field("ProductID") productID: String,
        @Field("SkuID") skuID: String,
        @Field("Qty") qty: Int,
        @Field("Lang") lang: String,
        @Field("CouponId") couponId: Int,
        @Field("DiscountLevel") discountLevel: String
    ): HttpResult<Coupon>

    /**
     * Sends the caller-built body unchanged and decodes the response as CartNums.
     */
    @POST("/app/Cart/removeFromCart")
    suspend fun removeFromCart(
        @Body body: RequestBody
    ): HttpResult<CartNums>

    /**
     * 更改物流方式
     */
    @FormUrlEncoded
    @POST("/app/Cart/changeShipModel")
    suspend fun changeShippingMethod(
        @Field("GuestId") guestId: String,
        @Field("CustomerId") customerId: String,
        @Field("Currency") currency: String,
        @Field("ShipTo") shipTo: String,
        @Field("ShipModel") shipModel: String,
        @Field("StoreId") storeId: Int,
        @Field("ProductID") productId: String,
        @Field("SkuID") sku: String,
        @Field("Qty") qty: Int,
        @Field("Lang") lang: String,
        @Field("From") from: String,
        @Field("IsBuyNow") isBuyNow: String,
        @Field("address_id") addressId: Int,
    ): HttpResult<ShippingMethodModel>

    /**
     * 确认收货
     */
    @FormUrlEncoded
    @POST("/app/Order/confirmReceipt")
    suspend fun confirmReceipt(
        @Field("customer_id") customerId: String,
        @Field("order_number") orderNumber: String,
        @Field("order_status") orderStatus: String,
        @Field("change_reason_id") changeReasonId: Int,
        @Field("change_reason") changeReason: String,
        @Field("create_ip") createIp: String
    ): HttpResult<*>

    /**
     * order_id is an Int here, while delOrder and the cart and after-sale calls identify an order
     * by an order number string.
     */
    @FormUrlEncoded
    @POST("/orderfrontend/MyOrder/getOrderInfo")
    suspend fun getOrderInfo(
        @Field("customer_id") customerId: String,
        @Field("order_id") orderId: Int,
    ): HttpResult<OrderInfo>

    /**
     * Only the tracking number is sent. The trace decodes as a list of Tracking entries.
     */
    @FormUrlEncoded
    @POST("/orderfrontend/MyOrder/getPackageTrace")
    suspend fun getPackageTrace(
        @Field("tracking_number") trackingNumber: String
    ): HttpResult<List<Tracking>>

    /**
     * 下单
     */
    @POST("/app/order/placeOrder")
    suspend fun placeOrder(
        @Body body: RequestBody
    ): HttpResult<String>

    /**
     * 提交支付
     */
    @POST("/app/order/payOrder")
    suspend fun submitPay(
        @Body body: RequestBody
    ): HttpResult<*>

    /**
     * 重新支付，获取支付令牌
     */
    @FormUrlEncoded
    @POST("/app/order/repetitionPay")
    suspend fun getPayToken(
        @Field("OrderNumber") orderNumber: String
    ): HttpResult<String>

    /**
     * Sends config_key alone and always decodes the data as a list of Reason, whatever key is
     * passed.
     */
    @FormUrlEncoded
    @POST("/share/OrderConfig/getOrderConfig")
    suspend fun getOrderConfig(
        @Field("config_key") key: String
    ): HttpResult<List<Reason>>


    /**
     * Each entry of imgs is sent as its own "imgs[]" pair, so three URLs send the key three times
     * and an empty list sends no imgs[] key at all. The reason code goes out as after_sale_reason
     * and the free text as remarks.
     */
    @FormUrlEncoded
    @POST("/app/OrderAfterSaleApply/async_submitApply")
    suspend fun addAfterSale(
        @Field("customer_id") customerId: String,
        @Field("order_number") orderNumber: String,
        @Field("payment_txn_id") paymentId: String,
        @Field("store_id") storeId: String,
        @Field("store_name") storeName: String,
        @Field("item") item: String,
        @Field("type") type: Int,
        @Field("refunded_type") refundedType: Int,
        @Field("after_sale_reason") index: Int,
        @Field("remarks") reason: String,
        @Field("imgs[]") imgs: List<String>
    ): HttpResult<*>

    /**
     * The page and date range go out as form fields. An empty start or end date still sends its
     * key with an empty value.
     */
    @FormUrlEncoded
    @POST("/app/OrderAfterSaleApply/index")
    suspend fun getRecordList(
        @Field("page") page: Int,
        @Field("customer_id") customerId: String,
        @Field("order_number") orderNumber: String,
        @Field("create_on_start") startTime: String,
        @Field("create_on_end") endTime: String,
    ): HttpResult<AfterSales>

    /**
     * The order number goes out under o_number, not order_number as in getRecordList.
     */
    @FormUrlEncoded
    @POST("/app/OrderAfterSaleApply/afterSaleApply")
    suspend fun getSelectAfterSale(
        @Field("customer_id") customerId: String, @Field("o_number") orderNumber: String
    ): HttpResult<List<AfterSaleType>>

    /**
     * The parameter named orderNumber is sent under the key order_id, followed by customer_id.
     */
    @FormUrlEncoded
    @POST("/app/OrderAfterSaleApply/afterSaleApplyDetails")
    suspend fun getAfterSaleDetail(
        @Field("order_id") orderNumber: String, @Field("customer_id") customerId: String
    ): HttpResult<AfterSaleDetail>

    /**
     * after_sale_id is an Int sent as decimal text. The response decodes as a list of
     * AfterSaleProgress entries.
     */
    @FormUrlEncoded
    @POST("/app/OrderAfterSaleApply/afterSaleApplyLog")
    suspend fun getAfterSaleProgress(
        @Field("after_sale_id") afterSaleId: Int, @Field("customer_id") customerId: String
    ): HttpResult<List<AfterSaleProgress>>

    /**
     * file_url is a single String, so one pair is sent. addAfterSale and addComplaint instead send
     * imgs[] as a repeated key.
     */
    @FormUrlEncoded
    @POST("/app/MyOrder/addOrderMessage")
    suspend fun addOrderMessage(
        @Field("customer_id") customerId: String,
        @Field("UserName") userName: String,
        @Field("o_number") orderNumber: String,
        @Field("first_category") firstCategory: String,
        @Field("second_category") secondCategory: String,
        @Field("message") message: String,
        @Field("file_url") url: String
    ): HttpResult<*>

    /**
     * Only the Int order_id is sent, with no customer field. Messages decode as a list of Msg.
     */
    @FormUrlEncoded
    @POST("/app/MyOrder/getOrderMessage")
    suspend fun getOrderMessage(
        @Field("order_id") orderId: Int
    ): HttpResult<List<Msg>>

    /**
     * 产品详情
     */
    @FormUrlEncoded
    @POST("/app/product/getBaseSpuInfo")
    suspend fun getBaseSpuInfo(
        @Field("spu") spu: String,
        @Field("lang") lang: String,
        @Field("currency") currency: String,
        @Field("country") country: String
    ): HttpResult<Detail>

    /**
     * page is a String here, so the caller formats it, while the other paged methods take an Int.
     */
    @FormUrlEncoded
    @POST("/reviews/Reviews/getReviewsList")
    suspend fun getReviewsList(
        @Field("product_id") productId: String,
        @Field("page") page: String
    ): HttpResult<ReviewList>

    /**
     * Sends only spu and decodes a Descriptions object.
     */
    @FormUrlEncoded
    @POST("/app/product/getSupOverview")
    suspend fun getSupOverview(
        @Field("spu") spu: String
    ): HttpResult<Descriptions>

    /**
     * Sends product_id with lang, currency and country. getCartRelatedProduct sends the same four
     * fields to a different path.
     */
    @FormUrlEncoded
    @POST("/app/ProductExtension/getRelatedProducts")
    suspend fun getRelatedProducts(
        @Field("product_id") productId: String,
        @Field("lang") lang: String,
        @Field("currency") currency: String,
        @Field("country") country: String
    ): HttpResult<List<Product>>

    /**
     * Sends the caller-built body unchanged, and the result decodes as Coupons.
     */
    @POST("/app/Cart/isCheck")
    suspend fun setSelectedState(
        @Body body: RequestBody
    ): HttpResult<Coupons>

    /**
     * getTopSellerList, getNewArrivalsList, getMvpList, getCategoryPageList and getActivityProduct
     * all take a caller-built RequestBody and decode a ProductList. Their paging and filter values
     * therefore live only in the body the caller builds.
     */
    @POST("/app/product/getTopSellerLists")
    suspend fun getTopSellerList(
        @Body body: RequestBody
    ): HttpResult<ProductList>

    /**
     * Same shape as getTopSellerList, on the new-arrivals path.
     */
    @POST("/app/product/getNewArrivalsLists")
    suspend fun getNewArrivalsList(
        @Body body: RequestBody
    ): HttpResult<ProductList>

    /**
     * Same shape as getTopSellerList, on the MVP path.
     */
    @POST("/app/product/getMvpLists")
    suspend fun getMvpList(
        @Body body: RequestBody
    ): HttpResult<ProductList>

    /**
     * The field order here is spu, country, lang, currency. Retrofit writes form fields in
     * parameter order, so the body lists them in that order.
     */
    @FormUrlEncoded
    @POST("/app/productExtension/getProductViewHistory")
    suspend fun getProductViewHistory(
        @Field("spu") spu: String,
        @Field("country") country: String,
        @Field("lang") lang: String,
        @Field("currency") currency: String
    ): HttpResult<List<Product>>

    /**
     * Posts under /admin rather than /app. The content parameter goes out under the key reason,
     * and username goes out under customer_name.
     */
    @FormUrlEncoded
    @POST("/admin/Reports/addReports")
    suspend fun addReports(
        @Field("customer_id") customerId: String,
        @Field("customer_name") username: String,
        @Field("report_type") type: String,
        @Field("email") email: String,
        @Field("reason") content: String
    ): HttpResult<*>

    /**
     * All four values are Strings, including store_id. useCoupon and changeProductNum send their
     * store id as an Int.
     */
    @FormUrlEncoded
    @POST("/app/productActivity/getSellerCoupon")
    suspend fun getSellerCoupon(
        @Field("brand_id") brandId: String,
        @Field("categoryPath") categoryPath: String,
        @Field("spu") spu: String,
        @Field("store_id") storeId: String
    ): HttpResult<DetailCoupons>

    /**
     * Sends the caller-built body unchanged and decodes a ProductList, like getTopSellerList.
     */
    @POST("/app/product/getCategroyPageList")
    suspend fun getCategoryPageList(
        @Body body: RequestBody
    ): HttpResult<ProductList>

    /**
     * Uses the same four fields and result type as getRelatedProducts.
     */
    @FormUrlEncoded
    @POST("/app/ProductExtension/getCartRelatedProduct")
    suspend fun getCartRelatedProduct(
        @Field("product_id") productId: String,
        @Field("lang") lang: String,
        @Field("currency") currency: String,
        @Field("country") country: String
    ): HttpResult<List<Product>>

    /**
     * Sends the caller-built body to the V2 activity path and decodes a ProductList.
     */
    @POST("/app/ProductActivity/getActivityProductV2")
    suspend fun getActivityProduct(
        @Body body: RequestBody
    ): HttpResult<ProductList>

    /**
     * The parameter newEmail goes out under Email, alongside customer_id.
     */
    @FormUrlEncoded
    @POST("/app/Subscribe/addSubscribe")
    suspend fun addSubscribe(
        @Field("customer_id") customerId: String,
        @Field("Email") newEmail: String
    ): HttpResult<*>

    /**
     * Every value is a String, including Qty and isGuest, so a quantity of 2 is passed as "2". The
     * payload is untyped.
     */
    @FormUrlEncoded
    @POST("/app/Cart/add")
    suspend fun add2Car(
        @Field("ProductID") productId: String,
        @Field("SkuID") sku: String,
        @Field("Qty") qty: String,
        @Field("ShippingService") shippingService: String,
        @Field("ShipTo") shipTo: String,
        @Field("Currency") currency: String,
        @Field("Lang") lang: String,
        @Field("CustomerId") customerId: String,
        @Field("isGuest") isGuest: String
    ): HttpResult<*>

    /**
     * Sends only CustomerId and leaves the payload untyped, so the count has to be read out of a
     * value of unknown type.
     */
    @FormUrlEncoded
    @POST("/app/Cart/getCartCount")
    suspend fun getCartCount(
        @Field("CustomerId") customerId: String
    ): HttpResult<*>

    /**
     * 获取购物车
     * CustomerId 客户Id
     * Currency 货币
     * Country 国家
     * Lang 语言
     * GuestId 游客ID
     */
    @FormUrlEncoded
    @POST("/app/Cart/getCart")
    suspend fun getCart(
        @Field("CustomerId") customerId: String,
        @Field("CustomerName") customerName: String,
        @Field("GuestId") guestId: String,
        @Field("Currency") currency: String,
        @Field("Country") country: String,
        @Field("Lang") lang: String,
        @Field("version") version: Int
    ): HttpResult<Cart>

    /**
     * The first six fields match getCart's, without version. They are followed by the product,
     * SKU, quantity text and shipping service. The payload is untyped.
     */
    @FormUrlEncoded
    @POST("/app/Checkout/addToCartBuyNow")
    suspend fun toCheckout(
        @Field("CustomerId") customerId: String,
        @Field("CustomerName") customerName: String,
        @Field("GuestId") guestId: String,
        @Field("Currency") currency: String,
        @Field("Country") country: String,
        @Field("Lang") lang: String,
        @Field("ProductID") productId: String,
        @Field("SkuID") sku: String,
        @Field("Qty") qty: String,
        @Field("ShippingService") shippingService: String,
    ): HttpResult<*>

    /**
     * Shares getCart's first six fields and also decodes a Cart. IsBuyNow, PayType and
     * IsPaypalQuick are text fields passed through as given.
     */
    @FormUrlEncoded
    @POST("/app/Checkout/get")
    suspend fun getCheckoutData(
        @Field("CustomerId") customerId: String,
        @Field("CustomerName") customerName: String,
        @Field("GuestId") guestId: String,
        @Field("Currency") currency: String,
        @Field("Country") country: String,
        @Field("Lang") lang: String,
        @Field("IsBuyNow") isBuyNow: String,
        @Field("PayType") payType: String,
        @Field("IsPaypalQuick") isPaypalQuick: String
    ): HttpResult<Cart>

    /**
     * Sends the caller-built body unchanged and leaves the payload untyped.
     */
    @POST("/app/Cart/goToCheckOut")
    suspend fun goToCheckOut(
        @Body body: RequestBody
    ): HttpResult<*>

    /**
     * Both the customer id and the card id are Strings, and the card id goes out under ID.
     */
    @FormUrlEncoded
    @POST("/app/CreditCard/delCreditCard")
    suspend fun delCreditCard(
        @Field("CustomerID") customerId: String, @Field("ID") id: String
    ): HttpResult<*>

    /**
     * reviews_images[] is a List, so each URL becomes its own pair with that key. For example, two
     * images send the key twice, and an empty list sends no such key. overall_rating is sent as
     * text.
     */
    @FormUrlEncoded
    @POST("/reviews/Reviews/addReviewsV2")
    suspend fun addReviews(
        @Field("customer_id") customerId: String,
        @Field("order_number") orderNumber: String,
        @Field("content") content: String,
        @Field("overall_rating") rating: String,
        @Field("reviews_label") label: String,
        @Field("sku_id") skuId: String,
        @Field("reviews_images[]") imgs: List<String>
    ): HttpResult<*>

    /**
     * The customer id goes out under ID, and the two passwords go out under Old_Password and
     * New_Password.
     */
    @FormUrlEncoded
    @POST("/app/Customer/changePassword")
    suspend fun changePassword(
        @Field("ID") customerId: String,
        @Field("Old_Password") oldPassword: String,
        @Field("New_Password") newPassword: String
    ): HttpResult<*>

    /**
     * oldEmail is sent under AccountName and newEmail under the lowercase key email, along with
     * the password.
     */
    @FormUrlEncoded
    @POST("/app/users/changeEmail")
    suspend fun changeEmail(
        @Field("CustomerID") customerId: String,
        @Field("Password") pwd: String,
        @Field("AccountName") oldEmail: String,
        @Field("email") newEmail: String
    ): HttpResult<*>

    /**
     * reason and status are Int filters sent as decimal text, together with the page.
     */
    @FormUrlEncoded
    @POST("/app/OrderAccuse/index")
    suspend fun getComplaintList(
        @Field("page") page: Int,
        @Field("customer_id") customerId: String,
        @Field("accuse_reason") reason: Int,
        @Field("accuse_status") status: Int
    ): HttpResult<ComplaintList>

    /**
     * Looks up the complaint by order number under o_number and decodes a ComplaintDetail.
     */
    @FormUrlEncoded
    @POST("/app/OrderAccuse/OrderAccuse")
    suspend fun getComplaintDetail(
        @Field("o_number") orderNumber: String,
        @Field("customer_id") customerId: String,
    ): HttpResult<ComplaintDetail>

    /**
     * Each URL in imgs becomes a separate "imgs[]" pair, and an empty list omits the key. The
     * reason code goes out as accuse_reason and the free text as remarks.
     */
    @FormUrlEncoded
    @POST("/app/OrderAccuse/OrderAccuseIng")
    suspend fun addComplaint(
        @Field("customer_id") customerId: String,
        @Field("UserName") userName: String,
        @Field("o_number") orderNumber: String,
        @Field("accuse_reason") index: Int,
        @Field("remarks") reason: String,
        @Field("imgs[]") imgs: List<String>
    ): HttpResult<*>

    /**
     * ChannelName is sent alongside CustomerID, and the cards decode as a list of CreditCard.
     */
    @FormUrlEncoded
    @POST("/app/CreditCard/getCreditCard")
    suspend fun getCreditCard(
        @Field("CustomerID") customerId: String, @Field("ChannelName") channelName: String
    ): HttpResult<List<CreditCard>>

    /**
     * Posts to the same path as getOrderList with the same fields, except order_branch_status,
     * which is left out entirely rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/orderfrontend/MyOrder/getOrderList")
    suspend fun getAfterSaleList(
        @Field("page") page: Int,
        @Field("customer_id") customerId: String,
        @Field("order_status") orderStatus: String,
        @Field("order_number") orderNumber: String,
        @Field("create_on_start") startTime: String,
        @Field("create_on_end") endTime: String,
    ): HttpResult<Orders>

    /**
     * Sends only customer_id and decodes a Counts object.
     */
    @FormUrlEncoded
    @POST("/orderfrontend/MyOrder/getOrderCount")
    suspend fun getOrderCount(
        @Field("customer_id") customerId: String
    ): HttpResult<Counts>

    /**
     * This is a GET, so customer_id, coupon_id and lang are appended to the URL query. For
     * example, coupon 42 for customer abc in en gives ?customer_id=abc&coupon_id=42&lang=en.
     */
    @GET("/app/productActivity/addCoupon")
    suspend fun receiveCoupon(
        @Query("customer_id") customerId: String,
        @Query("coupon_id") couponId: Int,
        @Query("lang") lang: String
    ): HttpResult<*>

    /**
     * Identifies the order by order_number together with customer_id, and leaves the payload
     * untyped.
     */
    @FormUrlEncoded
    @POST("/orderfrontend/MyOrder/delOrder")
    suspend fun delOrder(
        @Field("customer_id") customerId: String, @Field("order_number") orderNumber: String
    ): HttpResult<*>

    /**
     * Qty and StoreID are Ints sent as decimal text, while the product, SKU and ship model are
     * Strings. The response decodes as QtyChangeModel.
     */
    @FormUrlEncoded
    @POST("/app/Cart/changeProductNums")
    suspend fun changeProductNum(
        @Field("CustomerId") customerId: String,
        @Field("GuestId") guestId: String,
        @Field("Currency") currency: String,
        @Field("Country") country: String,
        @Field("Lang") lang: String,
        @Field("ProductID") productID: String,
        @Field("SkuID") skuID: String,
        @Field("ShipModel") shipModel: String,
        @Field("Qty") qty: Int,
        @Field("StoreID") storeID: Int
    ): HttpResult<QtyChangeModel>

    /**
     * Sends page as decimal text with CustomerID and decodes Points.
     */
    @FormUrlEncoded
    @POST("/app/Points/MyPointsV2")
    suspend fun getPointsBasicInfo(
        @Field("page") page: Int,
        @Field("CustomerID") customerId: String
    ): HttpResult<Points>

    /**
     * Uses the same six fields and types as confirmReceipt, on the cancel path. change_reason_id
     * is an Int sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/app/Order/cancelOrderStatus")
    suspend fun cancelOrder(
        @Field("customer_id") customerId: String,
        @Field("order_number") orderNumber: String,
        @Field("order_status") orderStatus: String,
        @Field("change_reason_id") changeReasonId: Int,
        @Field("change_reason") changeReason: String,
        @Field("create_ip") createIp: String
    ): HttpResult<*>
}
