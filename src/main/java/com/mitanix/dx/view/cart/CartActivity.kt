/*
 * Shows the shopping cart as a flat list of rows (a header per store, that store's products, then
 * a footer carrying the store's coupons), totals the checked products and drives cart edits
 * through CartViewModel. User actions and bus events show the loading dialog and call a view-model
 * request. The observers in startObserve apply each result to cartAdapter.data, refresh the
 * adapter and call allState to recompute the totals shown in the buy bar. The fields pos, storeId,
 * qty and type are read by those observers to find which row a result belongs to, so they must
 * describe the row of the pending request when it answers. When the cart is empty, the screen
 * falls back to recommendations built from viewed history.
 */
package com.mitanix.dx.view.cart

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mitanix.dx.R
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.CarProduct
import com.mitanix.dx.model.Cart
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.ProductInfo
import com.mitanix.dx.model.RemoveProductModel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.adapter.CartAdapter
import com.mitanix.dx.view.adapter.HomeAdapter
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.widget.pop.CheckoutShippingEvent
import com.mitanix.dx.view.widget.pop.CouponSelectEvent
import com.mitanix.dx.view.widget.pop.ShipToPopup
import com.mitanix.dx.view.widget.pop.SummaryPopup
import com.mitanix.dx.vm.CartViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.alert
import org.jetbrains.anko.find
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.toast

class CartActivity : BaseVMActivity<CartViewModel>() {
    private var summaryPopup: SummaryPopup? = null
    /**
     * subtotal, discount, shipping and num are rewritten only by allState and read by the summary
     * popup, the buy button and the checkout analytics event.
     */
    private var subtotal = 0f
    private var discount = 0f
    private var shipping = 0f
    private var num = 0
    private var customerId: String by Preference("customer_id", "")
    /**
     * Row index read directly by the coupon, quantity and shipping observers and by
     * CouponSelectEvent; -1 means no row has been chosen yet.
     */
    var pos = -1
    /**
     * Compared with each footer's storeID in the mCoupons observer to pick the footer that
     * receives the new coupon list.
     */
    var storeId = -1
    /**
     * Written into the row at pos when a quantity change succeeds, so it must hold the requested
     * quantity, not the old one.
     */
    var qty = -1
    /**
     * Row type captured on coupon selection; useCoupon uses it to tell a product-level coupon from
     * a store-level one.
     */
    private var type = -1
    private var currencySymbol: String by Preference("currency_symbol", "$")

    val cartAdapter by lazy { CartAdapter() }
    private val homeAdapter by lazy { HomeAdapter() }
    /**
     * Filled by the delete action and reused by the mRemove observer to drop the same SKUs
     * locally, so it must stay unchanged until that response arrives.
     */
    private val removeList = arrayListOf<RemoveProductModel>()
    /**
     * When not empty, marks the matching service as selected in the shipping-method popup.
     */
    var shippingMoel: String = ""
    var shipTo: String by Preference("ship_to", "US")
        private set
    var currency: String by Preference("currency", "USD")
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_detail_cart
    }

    @SuppressLint("SetTextI18n")
    private fun allState() {
        subtotal = 0f
        discount = 0f
        shipping = 0f
        num = 0
        for (info in cartAdapter.data) {
            discount += parseString(info.discountPrice)
            if (info.type == CartAdapter.TYPE_COMMON && info.isChecked == 1 && info.shippModelStatusType != 3) {
                num++
                subtotal += info.productPrice.toFloat() * info.qty
                // Only shippingFeeType 2 adds the row's fee; any other type contributes nothing.
                shipping += if (info.shippingFeeType == 2) {
                    info.shippingFee.toFloat()
                } else {
                    0f
                }
            }
        }
        find<TextView>(R.id.tv_total).text =
            currencySymbol + " " + "%1.2f".format(subtotal + shipping - discount)
        find<TextView>(R.id.tv_buy).text = getString(R.string.buy) + " (" + num + ")"
    }

    @SuppressLint("SetTextI18n")
    private fun getCar(carModel: Cart) {
        // This is the success path, so the pull-to-refresh spinner and the loading dialog both end
        // here.
        find<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        dialog.dismiss()
        val builder = StringBuilder()
        val list = arrayListOf<ProductInfo>()
        carModel.data.forEach {
            val store = ProductInfo()
            store.type = CartAdapter.TYPE_HEADER
            store.storeID = it.storeInfo.storeId
            store.storeName = it.storeInfo.storeName
            store.isChecked = 1
            list.add(store)
            it.productInfo.forEach { item ->
                item.type = CartAdapter.TYPE_COMMON
                // Each product row keeps its store's info, since the flat list has no other link
                // to the store.
                item.storeInfo = it.storeInfo
                if (item.shippModelStatusType == 3) {
                    item.isChecked = -1
                    store.isChecked = -1
                }

                if (item.isHasInventory == 0) {
                    item.isChecked = -1
                    store.isChecked = -1
                }

                if (item.isChecked == 0 && store.isChecked == 1) {
                    store.isChecked = 0
                }

                list.add(item)
                builder.append("${item.productID},")
            }
            val footer = ProductInfo()
            footer.type = CartAdapter.TYPE_TAIL
            footer.storeID = it.storeInfo.storeId
            footer.storeName = it.storeInfo.storeName
            footer.coupon = it.coupon
            list.add(footer)
        }
        find<RelativeLayout>(R.id.rl_buy).visibility = View.VISIBLE
        cartAdapter.replaceData(list)
        val productList = cartAdapter.data.filter { it.type == CartAdapter.TYPE_COMMON }
        // The count in the title covers product rows only, not headers or footers.
        find<TextView>(R.id.tv_title).text = getString(R.string.title_shopping_cart) + " (" + productList.size + ")"
        allState()
    }

    /**
     * Child-view clicks on cart rows are handled by a separate listener that holds this activity.
     */
    private val onCartItemChildClickListener: BaseQuickAdapter.OnItemChildClickListener =
        CartItemChildClickListener(this)

    /**
     * Rotates the iv_up arrow over 300 ms. The popup's show goes 0 to 180 and its dismiss goes
     * -180 to 0; -180 and 180 render the same, so the arrow turns back without jumping.
     */
    private fun imgAnimator(rotateFrom: Float, rotateTo: Float) {
        val animatorSet = AnimatorSet()
        val rotation = PropertyValuesHolder.ofFloat("rotation", rotateFrom, rotateTo)
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
            find<AppCompatImageView>(R.id.iv_up),
            rotation
        )
        animatorSet.playTogether(objectAnimator)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
    }

    /**
     * An empty string counts as 0; any other text goes through toFloat, which throws on
     * non-numeric input.
     */
    private fun parseString(value: String): Float {
        return when {
            value.isEmpty() -> {
                0F
            }
            else -> {
                value.toFloat()
            }
        }
    }

    @ExperimentalCoroutinesApi
    private fun receive() {
        receiveTag(false, "PlaceOrderEvent") {
            mViewModel.getCart()
        }

        receive<CheckoutShippingEvent>(false) {
            // Index 0 is skipped; in the layout built by getCar the first row is always a store
            // header, never a product.
            if (it.index > 0 && it.index < cartAdapter.data.size) {
                val info = cartAdapter.data[it.index]
                dialog.show()
                mViewModel.changeShippingMethod(
                    it.shippingMethodModel.shippingService, info.storeID, info.productID,
                    info.skuID, info.qty, "1", "0"
                )
            }
        }

        receive<CouponSelectEvent>(false) {
            // The coupon is applied to the row at pos, not to a row carried by the event; type is
            // kept so the mCoupon observer knows which kind of row it was.
            if (isLogin2()) {
                val info = cartAdapter.data[pos]
                type = info.type
                dialog.show()
                mViewModel.useCoupon(
                    it.coupon,
                    info.storeID,
                    info.productID,
                    info.skuID,
                    info.qty
                )
            } else {
                startActivity<LoginActivity>()
            }
        }

        // A newly added item hides the recommendation list and reloads the cart.
        receiveTag(false, "CartAddEvent") {
            find<RecyclerView>(R.id.rv_recommend).setVisible(false)
            mViewModel.getCart()
        }
    }

    @ExperimentalCoroutinesApi
    private fun removeProduct(list: ArrayList<RemoveProductModel>) {
        val posList = arrayListOf<Int>()
        val skuIds = list.map { it.SkuId }
        cartAdapter.data.forEachIndexed { index, productInfo ->
            if (productInfo.type == CartAdapter.TYPE_COMMON && skuIds.contains(productInfo.skuID)) {
                posList.add(index)
            }
        }

        posList.reversed().forEach {
            cartAdapter.data.removeAt(it)
            // When getCountInStore reports zero at this index, the row that shifted into it and
            // the row before it are removed too; in the header/products/footer layout these are
            // the store's footer and header. Example: [H, P, F] with P at 1 gives [H, F]; removing
            // at 1 then 0 empties the list.
            if (cartAdapter.getCountInStore(it) == 0) {
                cartAdapter.data.removeAt(it)
                cartAdapter.data.removeAt(it - 1)
            }
        }

        // Every applied coupon and discount is dropped after a removal, including store-level ones
        // on footers.
        cartAdapter.data.forEach {
            it.couponName = ""
            it.discountPrice = "0"
        }
        cartAdapter.notifyDataSetChanged()
        val store = cartAdapter.data.firstOrNull { it.type == CartAdapter.TYPE_HEADER }
        // No header left means no store remains, so the list is cleared and the buy bar hidden.
        if (store == null) {
            cartAdapter.data.clear()
            cartAdapter.notifyDataSetChanged()
            find<RelativeLayout>(R.id.rl_buy).visibility = View.GONE
        } else {
            allState()
        }

        val products = cartAdapter.data.filter { it.type == CartAdapter.TYPE_COMMON }
        val size = products.size
        // With products left, the dialog closes here. Otherwise it stays open while
        // recommendations load, and the mProduct observer closes it.
        if (size > 0) {
            dialog.dismiss()
            find<TextView>(R.id.tv_title).text = getString(R.string.title_shopping_cart) + " (" + size + ")"
        } else {
            find<TextView>(R.id.tv_title).text = getString(R.string.title_shopping_cart)
            mViewModel.queryViewedHistory()
        }
    }

    /**
     * Applies a coupon to the row at position. Product and store coupons exclude each other within
     * a store: a product coupon clears the store's footer, found by scanning forward for the first
     * footer with the same storeID. A footer coupon clears the earlier rows that isStoreProduct
     * matches. Example: [H(s1), P, P, F(s1)] with a coupon on F at 3 scans rows 2, 1 and 0.
     */
    private fun useCoupon(position: Int, type: Int, couponName: String, discountPrice: String) {
        val productInfo = cartAdapter.data[position]
        productInfo.couponName = couponName
        productInfo.discountPrice = discountPrice
        if (type != CartAdapter.TYPE_TAIL) {
            for (index in position until cartAdapter.data.size) {
                val store = cartAdapter.data[index]
                if (store.type == CartAdapter.TYPE_TAIL && store.storeID == productInfo.storeID) {
                    store.couponName = ""
                    store.discountPrice = "0"
                    break
                }
            }
        } else {
            for (index in position - 1 downTo 0) {
                val product = cartAdapter.data[index]
                if (cartAdapter.isStoreProduct(position, product)) {
                    product.couponName = ""
                    product.discountPrice = "0"
                }
            }
        }
        cartAdapter.notifyDataSetChanged()
        allState()
    }

    /**
     * App.count decides the start: a positive count loads the cart, otherwise the buy bar is
     * hidden and only recommendations load.
     */
    override fun initData() {
        find<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        if (App.count > 0) {
            mViewModel.getCart()
        } else {
            find<RelativeLayout>(R.id.rl_buy).visibility = View.GONE
            mViewModel.queryViewedHistory()
        }
    }

    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun initView() {
        initToolbar(find<Toolbar>(R.id.toolbar), true, getString(R.string.title_shopping_cart))
        // tv_title shows the title with the count, in place of the action bar's own.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        receive()
        // Pull-to-refresh repeats the choice made in initData.
        find<SwipeRefreshLayout>(R.id.refresh).onRefresh {
            if (App.count > 0) {
                mViewModel.getCart()
            } else {
                mViewModel.queryViewedHistory()
            }
        }

        cartAdapter.apply {
            bindToRecyclerView(find(R.id.rv_cart))
            setOnItemClickListener { _, _, position ->
                val cart = data[position]
                val storeName = getString(R.string.overweight_inspection)
                // Only rows with encumbrance 1 whose store name equals the overweight_inspection
                // string open the verification alert; confirming it requests that SKU's info.
                if (cart.encumbrance == 1 && cart.storeName == storeName) {
                    dialog.dismiss()
                    alert(getString(R.string.single_product_verification), " ") {
                        okButton {
                            dialog.show()
                            mViewModel.getProductSkuInfo("", cart.skuID.toInt(), 0)
                        }
                    }.show()
                }
            }
            setOnItemChildClickListener(onCartItemChildClickListener)
        }

        homeAdapter.apply {
            bindToRecyclerView(find(R.id.rv_recommend))
            setOnItemClickListener { adapter, _, position ->
                if (!isFastClick()) {
                    val item = adapter.getItem(position) as? Product ?: return@setOnItemClickListener
                    startActivity<DetailActivity>("spu" to item.id)
                }
            }
        }

        find<LinearLayout>(R.id.rl_total).click {
            // The summary popup is built once and reused, while setData refreshes its figures from
            // the current totals on every click.
            if (summaryPopup == null) {
                summaryPopup = XPopup.Builder(this@CartActivity)
                    .atView(find<LinearLayout>(R.id.rl_total))
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss() {
                            imgAnimator(-180f, 0f)
                        }

                        override fun onShow() {
                            imgAnimator(0f, 180f)
                        }
                    })
                    .asCustom(SummaryPopup(this@CartActivity)) as SummaryPopup
            }

            summaryPopup?.setData(
                currencySymbol + "%1.2f".format(subtotal),
                currencySymbol + "%1.2f".format(shipping),
                "-" + currencySymbol + "%1.2f".format(discount),
                currencySymbol + "%1.2f".format(subtotal + shipping - discount)
            )
            summaryPopup?.show()
        }

        find<TextView>(R.id.tv_buy).click {
            if (isLogin2() && customerId.isNotEmpty()) {
                // Float.toString never yields an empty string, so in practice this tests for a
                // total below 0.01. Example: nothing selected gives "0.0", which shows the
                // goods_not_selected hint.
                val totalAmount = (subtotal + shipping - discount).toString()
                if (totalAmount.isEmpty() || totalAmount.toFloat() < 0.01) {
                    toast(R.string.goods_not_selected)
                    return@click
                }
                val list = arrayListOf<CarProduct>()
                for (carInfo in cartAdapter.data) {
                    // Only checked product rows are sent; rows that getCar marked -1 are left out
                    // because they are not 1.
                    if (carInfo.type == CartAdapter.TYPE_COMMON && carInfo.isChecked == 1) {
                        list.add(
                            CarProduct(
                                carInfo.storeID.toString(), carInfo.productID,
                                carInfo.skuID, carInfo.qty, carInfo.shippingMoel
                            )
                        )
                    }
                }
                dialog.show()
                mViewModel.toCheckout(list.toTypedArray())
            } else {
                startActivity<LoginActivity>()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_delete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.action_delete -> {
                // Collects the checked product rows for deletion and keeps them in removeList for
                // the mRemove observer; an empty selection only shows a hint.
                removeList.clear()
                cartAdapter.data.forEach {
                    if (it.isChecked == 1 && it.type == CartAdapter.TYPE_COMMON) {
                        removeList.add(RemoveProductModel(it.productID, it.skuID))
                    }
                }
                if (removeList.isEmpty()) {
                    toast(R.string.cart_delete_hint)
                } else {
                    dialog.show()
                    mViewModel.removeProductFromCar(removeList)
                }
            }

            else -> {}
        }
        // Every item is reported as handled, including ones this method does not act on.
        return true
    }

    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.apply {
            mCart.observe(this@CartActivity) {
                // An empty cart clears the rows, hides the buy bar, resets the title and switches
                // to recommendations.
                if (it.data.isEmpty()) {
                    cartAdapter.data.clear()
                    cartAdapter.notifyDataSetChanged()
                    find<RelativeLayout>(R.id.rl_buy).visibility = View.GONE
                    find<TextView>(R.id.tv_title).text = getString(R.string.title_shopping_cart)
                    mViewModel.queryViewedHistory()
                } else {
                    getCar(it)
                }
            }

            allViewedHistory.observe(this@CartActivity) {
                // With no history, generic recommendations (page 1) load. Otherwise the spu values
                // are joined with commas and the trailing comma is cut. Example: 12 and 34 give
                // "12,34," and then "12,34". The list is non-empty here, so the substring is
                // always in range.
                if (it.isEmpty()) {
                    mViewModel.getRecommend(1)
                } else {
                    val builder = StringBuilder()
                    it.forEach { viewedHistory ->
                        builder.append("${viewedHistory.spu},")
                    }
                    var listString = builder.toString()
                    listString = listString.substring(0, listString.length - 1)
                    mViewModel.getCartRelatedProduct(listString)
                }
            }

            // A new coupon list clears all applied coupons and is attached to each footer whose
            // storeID equals storeId.
            mCoupons.observe(this@CartActivity) {
                dialog.dismiss()
                cartAdapter.data.forEach { productInfo ->
                    productInfo.couponName = ""
                    productInfo.discountPrice = "0"
                }
                val couponList = cartAdapter.data.filter { carInfo ->
                    carInfo.type == CartAdapter.TYPE_TAIL
                }
                for (couponInfo in couponList) {
                    if (couponInfo.storeID == storeId) {
                        couponInfo.coupon = it
                    }
                }
                cartAdapter.notifyDataSetChanged()
                allState()
            }

            mCoupon.observe(this@CartActivity) {
                dialog.dismiss()
                // Relies on pos and type still holding the row from the coupon request.
                useCoupon(pos, type, it.name, it.discountPrice)
            }

            mQtyChangeModel.observe(this@CartActivity) {
                dialog.dismiss()
                // A quantity change clears every applied coupon, then refreshes the row at pos
                // from the response.
                cartAdapter.data.forEach { productInfo ->
                    productInfo.couponName = ""
                    productInfo.discountPrice = "0"
                }
                val info = cartAdapter.data[pos]
                info.showProgress = false
                info.qty = qty
                info.productPrice = it.price
                info.coupon = it.coupon.skuCoupon
                info.shippModelStatusType = it.ShippModelStatusType
                // The response's shipping_free fills the row's fee amount, and its shippingFee
                // fills shippingFeeType, which allState tests against 2.
                info.shippingFee = it.shipping_free
                info.shippingFeeType = it.shippingFee
                info.shippingMoel = it.shipping_model
                // Scans forward from pos to that store's footer to replace its seller coupons.
                for (index in pos until cartAdapter.data.size) {
                    val store = cartAdapter.data[index]
                    if (store.type == CartAdapter.TYPE_TAIL && store.storeID == info.storeID) {
                        store.coupon = it.coupon.sellerCoupon
                        break
                    }
                }
                cartAdapter.notifyDataSetChanged()
                allState()
            }

            mRemove.observe(this@CartActivity) {
                // The returned count becomes App.count, which initData and refresh later consult;
                // other screens are told through CartDeleteEvent before the local rows are
                // removed.
                App.count = it
                sendTag("CartDeleteEvent")
                removeProduct(removeList)
            }

            mToCheckout.observe(this@CartActivity) {
                dialog.dismiss()
                startActivity<CheckoutActivity>("isBuyNow" to "0")
                // The begin_checkout event carries the discount, the currency symbol and the total
                // as formatted strings, taken from the totals at the time of the response.
                val bundle = Bundle().apply {
                    putString("coupon", "-" + currencySymbol + "%1.2f".format(discount))
                    putString("currency", currencySymbol)
                    putString("value", currencySymbol + "%1.2f".format(subtotal + shipping - discount))
                }
                fireBaseAnalytics.logEvent("begin_checkout", bundle)
            }

            mProduct.observe(this@CartActivity) { products ->
                dialog.dismiss()
                homeAdapter.apply {
                    val view = layoutInflater.inflate(R.layout.layout_cart_head, null)
                    // Existing headers are removed first so that repeated loads do not stack
                    // copies of layout_cart_head.
                    removeAllHeaderView()
                    addHeaderView(view)
                    replaceData(products)
                }
                find<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }

            mChangeShippingMethodModel.observe(this@CartActivity) {
                dialog.dismiss()
                // Only the row at pos changes, so a single-item refresh is enough before the
                // totals are recomputed.
                cartAdapter.data[pos].shippingFee = it.cost
                cartAdapter.data[pos].shippingMoel = it.shippingService
                cartAdapter.data[pos].shippingFeeType = it.shippingFee
                cartAdapter.notifyItemChanged(pos)
                allState()
            }

            mGetShippingMethodModel.observe(this@CartActivity) {
                dialog.dismiss()
                if (shippingMoel.isNotEmpty()) {
                    it.firstOrNull { model ->
                        model.shippingService == shippingMoel
                    }?.isSelect = true
                }
                val popup = XPopup.Builder(this@CartActivity).asCustom(ShipToPopup(this@CartActivity)) as ShipToPopup
                // The popup gets pos as its index, which comes back later in a
                // CheckoutShippingEvent.
                popup.setData(it, productId = 0, index = pos)
                popup.show()
            }

            mMsg.observe(this@CartActivity) {
                // On any error message the spinner and dialog end, and every row's progress
                // indicator is turned off.
                find<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                dialog.dismiss()
                toast(it)
                cartAdapter.data.forEach { product -> product.showProgress = false }
                cartAdapter.notifyDataSetChanged()
            }
        }
    }
}
