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
     * Created on first use, not when the ViewModel is constructed.
     */
    private val repository by lazy { Repository() }

    private val viewedRepository: ViewedRepository
    private val couponIdRepository: CouponIdRepository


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
        // Both DAOs come from AppDatabase.getDatabase with this ViewModel's scope; the
        // repositories are built in init so they exist before any insert or query.
        var viewedHistoryDao = AppDatabase.getDatabase(App.context, viewModelScope).viewedHistoryDao()
        viewedRepository = ViewedRepository(viewedHistoryDao)
        var couponIdDao = AppDatabase.getDatabase(App.context, viewModelScope).couponIdDao()
        couponIdRepository = CouponIdRepository(couponIdDao)
    }

    fun add2Car(spu: String, sku: String, qty: String, shippingService: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.add2Car(spu, sku, qty, shippingService)
            }
            // 成功时更新购物车数量, 否则提示返回的消息
            if (response.msg == "Success") {
                // setValue must run on the main thread, hence the switch back from IO; the other
                // calls use postValue instead.
                withContext(Dispatchers.Main) { mAdd2Cart.value = response.nums }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    fun receiveCoupon(couponId: Int) {
        launch { mReceiveCoupon.postValue(repository.receiveCoupon(couponId)) }
    }

    /**
     * 优惠券
     */
    fun getSellerCoupon(brandId: String, categoryPath: String, spu: String, storeId: String) {
        launch { mDetailCoupons.postValue(repository.getSellerCoupon(brandId, categoryPath, spu, storeId)) }
    }

    /**
     * 详情购买;
     */
    fun toCheckout(spu: String, sku: String, qty: String, shippingService: String) {
        launch { mToCheckout.postValue(repository.toCheckout(spu, sku, qty, shippingService)) }
    }

    /**
     * 是否加入到收藏夹中;
     */
    fun isWish(spu: String) {
        launch { mWish.postValue(repository.isWish(spu)) }
    }


    /**
     * 加入到心愿单
     */
    fun addWish(spu: String, price: String, groupId: Int) {
        launch { mAddWish.postValue(repository.addWish(spu, price, groupId)) }
    }

    fun getRelatedProduct(spu: String) {
        launch { mRelatedProduct.postValue(repository.getRelatedProduct(spu)) }
    }

    fun getProductViewHistory(spu: String) {
        launch { mProductView.postValue(repository.getProductViewHistory(spu)) }
    }

    fun getBaseSpuInfo(spu: String) {
        launch { mDetail.postValue(repository.getBaseSpuInfo(spu)) }
    }

    fun getSupOverview(spu: String) {
        launch { mDescriptions.postValue(repository.getSupOverview(spu)) }
    }

    fun getShipModel(spu: String, sku: String, qty: String, shipTo: String, currency: String) {
        launch { mShippingMethodModel.postValue(repository.getShipModel(spu, sku, qty, shipTo, currency)) }
    }

    fun getReviewsList(productId: String, page: String) {
        // postValue delivers only the latest value if several pages arrive before the main thread
        // runs, so earlier results can be dropped.
        launch { mReviewList.postValue(repository.getReviewsList(productId, page)) }
    }


    /**
     * 创建收藏夹;
     */
    fun addWishList(groupName: String) {
        launch { mAddWishList.postValue(repository.addWishList(groupName)) }
    }

    fun getWishList() {
        launch { mWishList.postValue(repository.getWishList()) }
    }

    // 删除收藏
    fun delWish(spu: String) {
        launch { mDelWish.postValue(repository.delWish(spu)) }
    }


    /**
     * Records a viewed spu only when no history row has that spu yet, so repeated opens of the
     * same product leave one entry. The query and insert run on Dispatchers.IO and return the Job.
     */
    fun insert(spu: String) = viewModelScope.launch(Dispatchers.IO) {
        // Loads the full history and matches in memory, so the cost grows with the history size.
        val hasData = viewedRepository.queryViewedHistory().filter { it.spu == spu }.firstOrNull()
        if (hasData == null){
            viewedRepository.insert(ViewedHistory().also { it.spu = spu })
        }

    }

    /**
     * Unlike the spu overload, this inserts without checking whether the coupon id is already
     * stored.
     */
    fun insert(couponId: Int) = viewModelScope.launch(Dispatchers.IO) {
        couponIdRepository.insert(CouponId().also { it.couponId = couponId })
    }

    fun queryAllCouponId() {
        launch { allCouponId.postValue(couponIdRepository.queryAllCouponId()) }
    }

    fun queryViewedHistory() {
        launch { allViewedHistory.postValue(viewedRepository.queryViewedHistory()) }
    }

}
