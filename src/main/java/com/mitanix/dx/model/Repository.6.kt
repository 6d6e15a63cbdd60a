package com.mitanix.dx.model

import android.util.ArrayMap

import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper

/**
 * Singleton repository. The inherited lang, currency, shipTo, customerId and guestId values are
 * read each time a request lambda runs, so every request uses whatever values are current at that
 * moment.
 */
object Repository : BaseRepository() {

    suspend fun getRelatedProduct(spu: String): HttpResult<List<Product>> = apiCall {
        RetrofitHelper.service.getRelatedProducts(spu, lang, currency, shipTo)
    }

    //获取评论列表
    suspend fun getReviewsList(productId: String, page: String): HttpResult<ReviewList> = apiCall {
        RetrofitHelper.service.getReviewsList(productId, page, lang)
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
        // The shipTo and currency parameters shadow the inherited values. The caller's values are
        // sent here, while lang still comes from the stored state.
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
        val map = ArrayMap<String, Any>()
        map["firstCategory"] = id
        // The caller's key is added before the fixed entries, so a key such as "page", "lang" or
        // "country" is overwritten by the value set below it. An ArrayMap keeps only one value per
        // key.
        map[key] = value
        map["lang"] = lang
        map["currency"] = currency
        map["page"] = page
        map["country"] = shipTo

        return apiCall { RetrofitHelper.service.getTopSellerList(map) }
    }

    //检查更新
    suspend fun getVersion(): HttpResult<Version> = apiCall {
        RetrofitHelper.service.getVersion()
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
        // Falls back to guestId when customerId is empty, so exactly one of the two ids is sent.
        RetrofitHelper.service.isWish(
            spu, if (customerId.isEmpty())
                guestId
            else customerId
        )
    }

    //登录
    suspend fun login(email: String, passWord: String): HttpResult<User> = apiCall {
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
        val data = ArrayMap<String, Any>()
        data["customer_id"] = customerId
        // Currency and country come from the parameters, which shadow the inherited values.
        // Customer id and lang come from the stored state.
        data["currency"] = currency
        data["lang"] = lang
        data["order_from"] = "20"
        data["IsBuyNow"] = isBuyNow
        data["customer_address_id"] = addressId
        data["CPF"] = cpf
        data["country"] = shipTo
        data["message"] = message
        data["TariffInsurance"] = tariff
        return apiCall { RetrofitHelper.service.placeOrder(data) }
    }

    //优惠券领取
    suspend fun receiveCoupon(couponId: Int): HttpResult<Any> = apiCall {
        RetrofitHelper.service.receiveCoupon(customerId, couponId, lang)
    }

    //注册
    suspend fun register(
        email: String,
        passWord: String,
        firstName: String,
        lastName: String
    ): HttpResult<User> = apiCall {
        RetrofitHelper.service.register(email, passWord, firstName, lastName)
    }

    //删除购物车
    suspend fun removeProductFromCar(list: ArrayList<RemoveProductModel>): HttpResult<CartNums> {
        val data = ArrayMap<String, Any>()
        // Both ids are sent together, even when one of them is empty.
        data["CustomerId"] = customerId
        data["GuestId"] = guestId
        data["SkuInfo"] = list

        return apiCall { RetrofitHelper.service.removeProductFromCar(data) }
    }

    //新增/编辑收货地址
    suspend fun saveAddress(address: Address): HttpResult<Address> = apiCall {
        RetrofitHelper.service.saveAddress(address)
    }

    //修改个人信息
    suspend fun saveProfile(
        firstName: String,
        lastName: String,
        gender: String,
        birthday: String,
        photoPath: String
    ): HttpResult<Any> = apiCall {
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

}
