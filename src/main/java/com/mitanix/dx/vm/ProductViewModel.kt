/*
 * Fetches product lists, banners, coupons, categories and the activity title, and publishes each
 * result through its own MutableLiveData. Each public method starts a coroutine with launch, runs
 * the matching Repository call on Dispatchers.IO, then passes the response to executeResponse with
 * a name tag and two lambdas: one stores the payload, the trailing one copies response.msg into
 * mMsg. Five list loaders share mProduct, so whichever finishes last overwrites what the others
 * posted. searchProduct hands everything to searchProductRequest and sets none of these fields
 * here.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.ActivityTitle
import com.mitanix.dx.model.Banner
import com.mitanix.dx.model.Category
import com.mitanix.dx.model.NewArrivalCoupons
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.Repository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *  描述：商品模块数据层
 */
class ProductViewModel : BaseViewModel() {

    // 商品列表
    val mProduct = MutableLiveData<List<Product>>()

    // 活动标题名称
    val mActivityTitle = MutableLiveData<ActivityTitle>()

    // 点击领取优惠券
    val mReceiveCoupon = MutableLiveData<String>()

    // Banner集合
    val mBanner = MutableLiveData<List<Banner>>()

    // 领取优惠券列表
    val mNewArrivalCoupons = MutableLiveData<NewArrivalCoupons>()

    // 分类列表
    val mCategory = MutableLiveData<List<Category>>()

    // 错误信息
    val mMsg = MutableLiveData<String>()

    // 延时加载Repository
    internal val repository: Repository by lazy { Repository() }

    /**
     * 获取商品列表
     */
    fun getDataList(activityId: Int, categoryId: Int, page: Int) = launch {
        // Only the repository call runs on the IO dispatcher; the LiveData assignments stay
        // outside this block because setValue must be called on the main thread.
        val response = withContext(Dispatchers.IO) {
            repository.getDataList(activityId, categoryId, page)
        }
        // Only the inner list is published, not the wrapper.
        executeResponse(response, "getDataList", { mProduct.value = response.data.data }) {
            // The other requests here also write their error text to mMsg, so its value alone does
            // not show which call failed.
            mMsg.value = response.msg
        }
    }

    /* 获取最新商品列表 */
    fun getNewArrivalsList(id: Int, page: Int, key: String) = launch {
        val response = withContext(Dispatchers.IO) {
            repository.getNewArrivalsList(id, page, key)
        }
        executeResponse(response, "getNewArrivalsList", { mProduct.value = response.data.data }) {
            mMsg.value = response.msg
        }
    }

    /* 获取Mvp商品列表 */
    fun getMvpList(id: Int, page: Int, key: String, value: String) = launch {
        val response = withContext(Dispatchers.IO) {
            repository.getMvpList(id, page, key, value)
        }
        executeResponse(response, "getMvpList", { mProduct.value = response.data.data }) {
            mMsg.value = response.msg
        }
    }

    /* 获取最优秀卖方商品列表 */
    fun getTopSellerList(id: Int, page: Int, key: String, value: String) = launch {
        val response = withContext(Dispatchers.IO) {
            repository.getTopSellerList(id, page, key, value)
        }
        executeResponse(response, "getTopSellerList", { mProduct.value = response.data.data }) {
            mMsg.value = response.msg
        }
    }

    /**
     * 获取活动名称
     */
    fun getActivityTitle() = launch {
        val response = withContext(Dispatchers.IO) {
            repository.getActivityTitle()
        }
        // Unlike the list loaders, this publishes the whole data object rather than an inner data
        // field.
        executeResponse(response, "getActivityTitle", { mActivityTitle.value = response.data }) {
            mMsg.value = response.msg
        }
    }

    /**
     * 领取优惠券
     */
    fun receiveCoupon(couponId: Int) = launch {
        val response = withContext(Dispatchers.IO) {
            repository.receiveCoupon(couponId)
        }
        // The message text, not any data, is published here, so mReceiveCoupon and mMsg both carry
        // response.msg and differ only by which lambda ran.
        executeResponse(response, "receiveCoupon", { mReceiveCoupon.value = response.msg }) {
            mMsg.value = response.msg
        }
    }


    /**
     * 获取Banner列表
     */
    fun getNewBanner() = launch {
        val response = withContext(Dispatchers.IO) {
            repository.getNewBanner()
        }
        executeResponse(response, "getNewBanner", { mBanner.value = response.data }) {
            mMsg.value = response.msg
        }
    }

    /**
     * 获取领取优惠券列表
     */
    fun getNewCoupon() = launch {
        val response = withContext(Dispatchers.IO) {
            repository.getNewCoupon()
        }
        executeResponse(response, "getNewCoupon", { mNewArrivalCoupons.value = response.data }) {
            mMsg.value = response.msg
        }
    }


    /**
     * 获取商品分类列表
     */
    fun getNewCategory() = launch {
        val response = withContext(Dispatchers.IO) {
            repository.getNewCategory()
        }
        executeResponse(response, "getNewCategory", { mCategory.value = response.data }) {
            mMsg.value = response.msg
        }
    }

    /**
     * 分类下商品列表
     */
    fun getCategoryPageList(id: Int, page: Int, key: String, value: String) = launch {
        val response = withContext(Dispatchers.IO) {
            repository.getCategoryPageList(id, page, key, value)
        }
        // This also writes to mProduct, so a category page and a new-arrivals load started
        // together race for the same LiveData.
        executeResponse(
            response, "getCategoryPageList", { mProduct.value = response.data.data
        }) {
            mMsg.value = response.msg
        }
    }

    /**
     * 搜索商品
     */
    fun searchProduct(page: Int, word: String, sale: String, price: String, review: String, time: String) = launch {
        // There is no withContext or executeResponse here; searchProductRequest performs the whole
        // request, so any LiveData it fills is set there.
        searchProductRequest(page, word, sale, price, review, time)
    }
}
