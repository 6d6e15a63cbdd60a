/*
 * Holds the home screen's data and loads it in coroutines, one loader method per section. Each
 * network loader fetches from the lazily built repository on the IO dispatcher. It then passes the
 * response to executeResponse, which publishes either the data into that section's LiveData or the
 * message into mMsg. Coupon IDs are also written to a local Room database through
 * couponIdRepository, which the init block builds when the view model is created.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.Banner
import com.mitanix.dx.model.CouponId
import com.mitanix.dx.model.CouponIdRepository
import com.mitanix.dx.model.HomeCoupons
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.ProductList
import com.mitanix.dx.model.Recommend
import com.mitanix.dx.model.Repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel : BaseViewModel() {

    /**
     * Built on the first loader call rather than when the view model is constructed.
     */
    internal val repository by lazy { Repository() }

    val mBanner = MutableLiveData<List<Banner>>()
    val mHomeCoupon = MutableLiveData<HomeCoupons>()
    val allCouponId = MutableLiveData<List<Int>>()
    val mTopProduct = MutableLiveData<List<Product>>()
    val mRecommend = MutableLiveData<List<Recommend>>()
    val mFlash = MutableLiveData<ProductList>()
    val mWord = MutableLiveData<List<String>>()
    val mReceiveCoupon = MutableLiveData<String>()
    /**
     * Shared error channel for every loader, so a later failure overwrites an
     * earlier message.
     */
    val mMsg = MutableLiveData<String>()

    /**
     * The repository call runs on Dispatchers.IO. The LiveData is assigned only after withContext
     * returns, back in launch's own context, which is why value is set directly instead of posted.
     */
    fun getFloatBanners() =
        launch {
            val response = withContext(Dispatchers.IO) { repository.getFloatBanners() }
            executeResponse(response, "getFloatBanners", {
                mBanner.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }

    fun getCoupon() =
        launch {
            val response = withContext(Dispatchers.IO) { repository.getCoupon() }
            executeResponse(response, "getCoupon", {
                mHomeCoupon.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }

    /**
     * The page number is passed through unchanged, and each successful call replaces mFlash with
     * that page's list rather than adding to the earlier pages.
     */
    fun getFlash(page: Int) =
        launch {
            val response = withContext(Dispatchers.IO) { repository.getFlash(page) }
            executeResponse(response, "getFlash", {
                mFlash.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }

    fun receiveCoupon(couponId: Int) =
        launch {
            // The loader receives this coroutine's scope, so its work runs inside the Job returned
            // here.
            ReceiveCouponLoader(this@HomeViewModel, couponId).load(this)
        }

    fun getTopProduct() =
        launch {
            val response = withContext(Dispatchers.IO) { repository.getTopProduct() }
            executeResponse(response, "getTopProduct", {
                mTopProduct.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }

    fun getHotSearchWords() =
        launch {
            val response = withContext(Dispatchers.IO) { repository.getHotSearchWords() }
            executeResponse(response, "getHotSearchWords", {
                mWord.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }

    fun getRecommend() =
        launch {
            val response = withContext(Dispatchers.IO) { repository.getRecommend() }
            executeResponse(response, "getRecommend", {
                mRecommend.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }


    /**
     * 优惠券数据库操作
     */
    internal val couponIdRepository: CouponIdRepository

    /**
     * Assigns couponIdRepository during construction, so insert and queryAllCouponId can rely on
     * it. The database is given viewModelScope.
     */
    init {
        val couponIdDao = AppDatabase.getDatabase(App.context, viewModelScope).couponIdDao()
        couponIdRepository = CouponIdRepository(couponIdDao)
    }
    /**
     * Launches directly on viewModelScope with Dispatchers.IO, bypassing launch and
     * executeResponse, so no LiveData is updated. The returned Job lets callers wait for the write
     * to finish.
     */
    fun insert(couponId:Int): Job =viewModelScope.launch(Dispatchers.IO) {
        val ci = CouponId()
        ci.couponId=couponId
        couponIdRepository.insert(ci)
    }
    fun queryAllCouponId() = launch {
        QueryAllCouponIdLoader(this@HomeViewModel).load(this)
    }
}
