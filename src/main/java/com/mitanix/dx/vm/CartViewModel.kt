/*
 * Cart screen view model: each public method starts work through the inherited launch, either
 * passing a block built by a matching helper or running an inline coroutine that calls the
 * repository. Results are published into the MutableLiveData fields below, which the screen
 * observes. The two inline methods send failure text to mMsg. The viewed-history repository is
 * built once in init from the app database's DAO, with the database obtained using this model's
 * viewModelScope.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.CarProduct
import com.mitanix.dx.model.CarProductState
import com.mitanix.dx.model.Cart
import com.mitanix.dx.model.Coupon
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.QtyChangeModel
import com.mitanix.dx.model.RemoveProductModel
import com.mitanix.dx.model.Repository
import com.mitanix.dx.model.ShippingMethodModel
import com.mitanix.dx.model.ViewedHistory
import com.mitanix.dx.model.ViewedRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CartViewModel : BaseViewModel() {
    /**
     * Lazy, so no Repository is created until the first method that reaches it runs.
     */
    internal val repository: Repository by lazy { Repository() }
    /**
     * Has no initializer, so Kotlin requires the init block to assign it exactly once before
     * construction finishes.
     */
    internal val viewedRepository: ViewedRepository

    init {
        // Kotlin runs property initializers and init blocks in textual order, so the LiveData
        // fields declared below are still unset here and must not be used in this block.
        val dao = AppDatabase.getDatabase(App.context,viewModelScope).viewedHistoryDao()
        viewedRepository = ViewedRepository(dao)
    }

    val mCart = MutableLiveData<Cart>()
    val mCoupons = MutableLiveData<List<Coupon>>()
    val mCoupon = MutableLiveData<Coupon>()
    val mQtyChangeModel = MutableLiveData<QtyChangeModel>()
    val mRemove = MutableLiveData<Int>()
    val mToCheckout = MutableLiveData<Boolean>()
    val mProduct = MutableLiveData<List<Product>>()
    val mChangeShippingMethodModel = MutableLiveData<ShippingMethodModel>()
    val mGetShippingMethodModel = MutableLiveData<List<ShippingMethodModel>>()
    val allViewedHistory = MutableLiveData<List<ViewedHistory>>()
    val mMsg = MutableLiveData<String>()

    fun getCart() {
        launch(getCartBlock())
    }


    /**
     * 删除购物车商品
     */
    fun removeProductFromCar(list: ArrayList<RemoveProductModel>) {
        launch(removeProductFromCarBlock(list))
    }


    //查询浏览历史
    fun queryViewedHistory() {
        launch(queryViewedHistoryBlock())
    }

    /**
     * 获取购物车相关配件
     */
    fun getCartRelatedProduct(spu: String) {
        launch(getCartRelatedProductBlock(spu))
    }

    fun getRecommend(page: Int) {
        launch(getRecommendBlock(page))
    }

    /**
     * 获取配送方式
     */
    fun getShipModel(
        spu: String,
        sku: String,
        qty: String,
        shipTo: String,
        currency: String
    ) {
        launch(getShipModelBlock(spu, sku, qty, shipTo, currency))
    }

    fun setSelectedState(carProductStateArray: Array<CarProductState>) {
        launch(setSelectedStateBlock(carProductStateArray))
    }

    /**
     * 使用优惠券
     */
    fun useCoupon(coupon: Coupon, storeId: Int, productId: String, sku: String, qty: Int) {
        launch(useCouponBlock(coupon, storeId, productId, sku, qty))
    }

    /**
     * Overweight-inspection confirmation (CartActivity): ApiService has no SKU-info endpoint, so the
     * cart, which carries each SKU's info, is read again.
     */
    fun getProductSkuInfo(spu: String, skuId: Int, type: Int) {
        // Runs the same block as getCart(), with none of the three arguments passed on.
        launch(getCartBlock())
    }

    fun toCheckout(carProductArray: Array<CarProduct>) {
        launch(toCheckoutBlock(carProductArray))
    }

    /**
     * 更改购物车商品配送方式
     */
    fun changeShippingMethod(
        shipModel: String,
        storeId: Int,
        productId: String,
        sku: String,
        qty: Int,
        from: String,
        isBuyNow: String
    ) {

        launch {
            // The repository call runs on the IO dispatcher, and withContext hands its response
            // back to the launching coroutine before executeResponse sees it.
            val response = withContext(Dispatchers.IO) {
                repository.changeShippingMethod(
                    shipModel,
                    storeId,
                    productId,
                    sku,
                    qty,
                    from,
                    isBuyNow
                )
            }
            // The string names the call for executeResponse. The first lambda publishes
            // response.data to mChangeShippingMethodModel and the second writes response.msg to
            // mMsg. mMsg is shared with changeProductNum, so an observer cannot tell which call a
            // message came from.
            executeResponse(
                response,
                "changeShippingMethod",
                { mChangeShippingMethodModel.value = response.data },
                { mMsg.value = response.msg })
        }
    }


    /**
     * 改变购物车中商品数量
     */
    fun changeProductNum(
        shipModel: String,
        storeId: Int,
        productId: String,
        sku: String,
        qty: Int
    ) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.changeProductNum(
                    shipModel,
                    storeId,
                    productId,
                    sku,
                    qty
                )
            }
            // Same pattern as changeShippingMethod: data goes to mQtyChangeModel and failure text
            // goes to the shared mMsg.
            executeResponse(
                response,
                "changeProductNum",
                { mQtyChangeModel.value = response.data },
                { mMsg.value = response.msg })
        }
    }


}
