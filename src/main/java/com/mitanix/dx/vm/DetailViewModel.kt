/*
 * Backs a product detail screen: each public method starts a coroutine that fetches one piece of
 * data, such as detail, reviews, coupons, shipping, related products or wish lists, and publishes
 * it to its own LiveData field. Errors reported by the server go to mMsg instead. Several requests
 * are handed to helper loaders or coroutine classes that receive this ViewModel. Browsing history
 * and received coupon ids are stored locally through two repositories built in init, which run
 * their work on the IO dispatcher.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.CouponId
import com.mitanix.dx.model.CouponIdRepository
import com.mitanix.dx.model.Descriptions
import com.mitanix.dx.model.Detail
import com.mitanix.dx.model.DetailCoupons
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.Repository
import com.mitanix.dx.model.ReviewList
import com.mitanix.dx.model.ShippingMethodModel
import com.mitanix.dx.model.ViewedHistory
import com.mitanix.dx.model.ViewedRepository
import com.mitanix.dx.model.WishList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailViewModel : BaseViewModel() {

    /**
     * 评论列表;
     */
    val mReviewList = MutableLiveData<ReviewList>()

    /**
     * 详情;
     */
    val mDetail = MutableLiveData<Detail>()

    val mDescriptions = MutableLiveData<Descriptions>()

    //是否加入到收藏夹;
    val mWish = MutableLiveData<String>()

    //加入收藏夹结果;
    val mAddWish = MutableLiveData<Int>()

    //创建收藏夹结果;
    val mAddWishList = MutableLiveData<Int>()

    /**
     * 相关产品
     */
    val mRelatedProduct = MutableLiveData<List<Product>>()

    /**
     * 发货信息;
     */
    val mShippingMethodModel = MutableLiveData<List<ShippingMethodModel>>()

    /**
     * 添加到购物车;
     */
    val mAdd2Cart = MutableLiveData<Int>()

    /**
     * 详情购买
     */
    val mToCheckout = MutableLiveData<Boolean>()

    val mDetailCoupons = MutableLiveData<DetailCoupons>()

    val mProductView = MutableLiveData<List<Product>>()


    val mDelWish = MutableLiveData<Int>()


    /**
     * Built on first use, so the network repository is created only when a request method is
     * actually called.
     */
    internal val repository by lazy { Repository() }

    /**
     * These two repositories have no initializer here, so Kotlin requires the init block below to
     * assign each of them exactly once.
     */
    internal val viewedRepository: ViewedRepository
    internal val couponIdRepository: CouponIdRepository


    /**
     * 浏览历史记录
     */
    val allViewedHistory = MutableLiveData<List<ViewedHistory>>()

    /**
     * 优惠券领取结果
     */
    val mReceiveCoupon = MutableLiveData<String>()

    //收藏夹列表
    val mWishList = MutableLiveData<List<WishList>>()
    //提示消息
    val mMsg = MutableLiveData<String>()

    val allCouponId = MutableLiveData<List<Int>>()

    init {
        // Each DAO is taken from the AppDatabase obtained with the app context and this
        // ViewModel's viewModelScope, and each repository wraps one DAO.
        var viewedHistoryDao = AppDatabase.getDatabase(App.context, viewModelScope).viewedHistoryDao()
        viewedRepository = ViewedRepository(viewedHistoryDao)
        var couponIdDao = AppDatabase.getDatabase(App.context, viewModelScope).couponIdDao()
        couponIdRepository = CouponIdRepository(couponIdDao)
    }

    fun add2Car(spu: String, sku: String, qty: String, shippingService: String) {
        // The request runs on the IO dispatcher, and the result is written on Main, because
        // LiveData.value may only be set from the main thread.
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.add2Car(spu, sku, qty, shippingService)
            }
            // 成功时更新购物车数量, 否则提示返回的消息
            if (response.msg == "Success") {
                withContext(Dispatchers.Main) { mAdd2Cart.value = response.nums }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    fun receiveCoupon(couponId: Int) {
        // The helper is invoked through its invoke operator inside the launched coroutine.
        launch { ReceiveCouponCoroutine(this@DetailViewModel, couponId)() }
    }

    /**
     * 优惠券
     */
    fun getSellerCoupon(brandId: String, categoryPath: String, spu: String, storeId: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getSellerCoupon(brandId, categoryPath, spu, storeId)
            }
            // The tag names the call; the first block stores data in mDetailCoupons and the second
            // shows msg.
            executeResponse(response, "getSellerCoupon", {
                mDetailCoupons.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }
    }

    /**
     * 详情购买;
     */
    fun toCheckout(spu: String, sku: String, qty: String, shippingService: String) {
        launch { ToCheckoutCoroutine(this@DetailViewModel, spu, sku, qty, shippingService)() }
    }

    /**
     * 是否加入到收藏夹中;
     */
    fun isWish(spu: String) {
        launch { IsWishLoader(this@DetailViewModel, spu).load() }
    }


    /**
     * 加入到心愿单
     */
    fun addWish(spu: String, price: String, groupId: Int) {
        // Unlike its neighbours, this method does not call launch itself, so any coroutine
        // handling is left to addWishRequest.
        addWishRequest(spu, price, groupId)
    }

    fun getRelatedProduct(spu: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getRelatedProduct(spu) }
            executeResponse(response, "getRelatedProduct", {
                mRelatedProduct.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }
    }

    fun getProductViewHistory(spu: String) {
        launch { ProductViewHistoryLoader(this@DetailViewModel, spu).load() }
    }

    fun getBaseSpuInfo(spu: String) {
        launch { BaseSpuInfoLoader(this@DetailViewModel, spu).load() }
    }

    fun getSupOverview(spu: String) {
        launch { SupOverviewLoader(this@DetailViewModel, spu).load() }
    }

    fun getShipModel(spu: String, sku: String, qty: String, shipTo: String, currency: String) {
        // The shipping request runs inside launch. Its five arguments are passed through
        // unchanged.
        launch { getShipModelRequest(spu, sku, qty, shipTo, currency) }
    }

    fun getReviewsList(productId: String, page: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getReviewsList(productId, page) }
            executeResponse(response, "getReviewsList", {
                mReviewList.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }
    }


    /**
     * 创建收藏夹;
     */
    fun addWishList(groupName: String) {
        launch { addWishListRequest(groupName) }
    }

    fun getWishList() {
        launch { WishListLoader(this@DetailViewModel).load() }
    }

    // 删除收藏
    fun delWish(spu: String) {
        launch { delWishRequest(spu) }
    }


    /**
     * Reads the whole history and inserts only if no row has this spu. For example, viewing "A",
     * then "B", then "A" again leaves two rows. The method returns the Job from
     * viewModelScope.launch.
     */
    fun insert(spu: String) = viewModelScope.launch(Dispatchers.IO) {
        val hasData = viewedRepository.queryViewedHistory().filter { it.spu == spu }.firstOrNull()
        if (hasData == null){
            viewedRepository.insert(ViewedHistory().also { it.spu = spu })
        }

    }

    /**
     * Unlike insert(spu), this overload does not look for an existing row before inserting.
     */
    fun insert(couponId: Int) = viewModelScope.launch(Dispatchers.IO) {
        couponIdRepository.insert(CouponId().also { it.couponId = couponId })
    }

    fun queryAllCouponId() {
        launch { queryAllCouponIdCoroutine() }
    }

    fun queryViewedHistory() {
        // postValue is used here because it can be called from any thread, whereas the other
        // results are set on Main.
        launch { allViewedHistory.postValue(viewedRepository.queryViewedHistory()) }
    }

}
