/*
 * Shows one product, chosen by the "spu" int extra, as a RecyclerView whose header view holds the
 * banner, prices, shipping, coupons, the latest review, wish state and an HTML description, with
 * related products as list items below. initData fires the view-model requests, and the observers
 * in startObserve fill the header as each LiveData answers. receive() handles events posted by
 * popups: sku choice, shipping choice, coupon claim and wish list. The add-to-cart and buy-now
 * buttons do nothing until a shipping answer with isInitShip set flips isClickable. If a spec must
 * be picked first, gotoSku stores flag so the SkuEvent or the shipping answer can finish the
 * action; skuId, qty and shippingService are shared by all of these paths.
 */
package com.mitanix.dx.view.cart

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mitanix.dx.R
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.AttrList
import com.mitanix.dx.model.Descriptions
import com.mitanix.dx.model.Detail
import com.mitanix.dx.model.DetailCoupons
import com.mitanix.dx.model.ShippingMethodModel
import com.mitanix.dx.model.Sku
import com.mitanix.dx.model.WishList
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.click
import com.mitanix.dx.other.onShareClicked
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.other.send
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.adapter.HomeAdapter
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.widget.CouponView
import com.mitanix.dx.view.widget.NestedScrollWebView
import com.mitanix.dx.view.widget.pop.CartViewedPopup
import com.mitanix.dx.view.widget.pop.CheckoutShippingEvent
import com.mitanix.dx.view.widget.pop.DetailCouponPopup
import com.mitanix.dx.view.widget.pop.SelectWishListPopup
import com.mitanix.dx.view.widget.pop.ShipToPopup
import com.mitanix.dx.view.widget.pop.SkuEvent
import com.mitanix.dx.view.widget.pop.SkuPopup
import com.mitanix.dx.vm.DetailViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.gyf.barlibrary.ImmersionBar
import com.idlestar.ratingstar.RatingStarView
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_detail.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import kotlin.math.roundToInt

@ExperimentalCoroutinesApi
class DetailActivity : BaseVMActivity<DetailViewModel>() {

    /**
     * Persisted preferences with defaults. currency and shipTo go into every shipping request, and
     * viewed controls both history recording and the history button.
     */
    private var currency by Preference("currency", "USD")
    private var shipTo by Preference("ship_to", "US")
    private var viewed by Preference("viewed", true)
    private var username by Preference("username", "")
    private var customerId by Preference("customer_id", "")

    /**
     * Glide loads each banner URL into its ImageView and uses the same drawable as placeholder and
     * error image.
     */
    private val bannerAdapter by lazy {
        BGABanner.Adapter<ImageView, String> { _, imageView, feedImageUrl, _ ->
            Glide.with(imageView).load(feedImageUrl).apply(RequestOptions().placeholder(R.drawable.bg_default_color_4).error(R.drawable.bg_default_color_4)).into(imageView)
        }
    }
    private val homeAdapter by lazy { HomeAdapter() }
    /**
     * Holds the ids delivered by allCouponId. They are only compared when mDetailCoupons arrives,
     * so the match uses whatever ids have come in by then.
     */
    private val couponIdList = mutableListOf<Int>()

    /**
     * Set in getBaseSpuInfo; while true the shipping row and the spec row ignore taps.
     */
    private var offSale = false
    /**
     * Stays -1 when the intent has no extras or no "spu" key.
     */
    private var spuId = -1
    private var html = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

    /**
     * Nothing is requested when the intent carries no extras. The pull-to-refresh spinner started
     * here is stopped only by the related-products answer.
     */
    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            spuId = bundle.getInt("spu", -1)
            if (viewed) {
                // The product is recorded in viewed history only while the viewed preference is
                // on.
                mViewModel.insert(spuId.toString())
            }
            refresh.isRefreshing = true
            mViewModel.queryAllCouponId()
            mViewModel.getBaseSpuInfo(spuId.toString())
            mViewModel.getSupOverview(spuId.toString())
            mViewModel.getReviewsList(spuId.toString(), "1")
            mViewModel.getRelatedProduct(spuId.toString())
            // Wish state is fetched only for a logged-in user; guests keep the empty heart icon.
            if (isLogin) {
                mViewModel.isWish(spuId.toString())
            }
        }
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
                .navigationBarColor(R.color.colorPrimary)
                .statusBarDarkFont(true, 0.2f) //原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
                .fullScreen(false)
                .init()
    }

    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    override fun startObserve() {
        // Later emissions are appended, not replaced.
        mViewModel.allCouponId.observe(this, Observer {
            couponIdList.addAll(it)
        })
        // Besides filling the header, getBaseSpuInfo starts the coupon request and the first
        // shipping request.
        mViewModel.mDetail.observe(this, Observer {
            dialog.dismiss()
            getBaseSpuInfo(it)
        })
        mViewModel.mDescriptions.observe(this, Observer {
            getSupOverview(it)
        })
        mViewModel.mWish.observe(this, Observer {
            // The answer is compared as the string "true". Any other value leaves the icon as it
            // is; it is never reset to the empty heart here.
            if (it == "true") {
                isWish = true
                head.findViewById<AppCompatImageView>(R.id.wish).setImageResource(R.drawable.ic_favorite_black_24dp)
            }
        })
        mViewModel.mAddWishList.observe(this, Observer {
            // The value the view model posts after addWishList creates a list is passed straight
            // to addWish as its third argument.
            mViewModel.addWish(spuId.toString(), "", it)
        })
        mViewModel.mAddWish.observe(this, Observer {
            dialog.dismiss()
            toast(R.string.successful_collection)
            // When the posted id equals spuId, the header heart fills and the count rises by one.
            // Otherwise related items whose id equals spuId are marked, and the wishlist analytics
            // event is logged on this branch only.
            if (it != null && spuId == it) {
                isWish = true
                wishCount += 1
                head.findViewById<AppCompatImageView>(R.id.wish).setImageResource(R.drawable.ic_favorite_black_24dp)
                head.findViewById<TextView>(R.id.tv_count).text = wishCount.toString()
            } else {
                homeAdapter.data.forEachIndexed { index, product ->
                    if (product.id == spuId) {
                        product.isWish = true
                        homeAdapter.notifyItemChanged(index)
                    }
                }
                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.ITEM_ID, spuId.toString())
                fireBaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params)
            }
        })
        // Mirror of the add case: the header count falls by one, or matching related items are
        // unmarked.
        mViewModel.mDelWish.observe(this, Observer {
            dialog.dismiss()
            toast(R.string.cancel_success)
            if (it != null && spuId == it) {
                isWish = false
                wishCount -= 1
                head.findViewById<AppCompatImageView>(R.id.wish).setImageResource(R.drawable.ic_favorite_border_black_24dp)
                head.findViewById<TextView>(R.id.tv_count).text = wishCount.toString()
            } else {
                homeAdapter.data.forEachIndexed { index, product ->
                    if (product.id == spuId) {
                        product.isWish = false
                        homeAdapter.notifyItemChanged(index)
                    }
                }
            }
        })
        // The fetched lists replace the cache and open the picker at once. Later wish taps reuse
        // the cache without a new request.
        mViewModel.mWishList.observe(this, Observer {
            dialog.dismiss()
            wishList.clear()
            wishList.addAll(it)
            showWishList()
        })
        // Related products end loading. Refresh is disabled for good, so refresh.isRefreshing also
        // works as the "still loading" check in the shipping-row handler.
        mViewModel.mRelatedProduct.observe(this, Observer {
            refresh.isRefreshing = false
            refresh.isEnabled = false
            homeAdapter.addData(it)
        })
        // An empty answer only closes the dialog. The buttons stay disabled and any pending action
        // is dropped.
        mViewModel.mShippingMethodModel.observe(this, Observer { models ->
            if (models.isNotEmpty()) {
                // isInitShip is true for the automatic fetch from getBaseSpuInfo and for a
                // quantity change from SkuEvent. The first model is applied without asking, and
                // the buttons are enabled.
                if (isInitShip) {
                    dialog.dismiss()
                    val model: ShippingMethodModel = models.get(0)
                    setShip(model)
                    //按钮状态修改
                    add_to_cart.setTextColor(ContextCompat.getColor(this, R.color.text_D54535))
                    add_to_cart.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_FFF1F1))
                    buy_now.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_FF4547))
                    isClickable = true
                    // flag is 0 until a button opens SkuPopup, so the initial load runs no action.
                    // flag is not reset here, so a later quantity change repeats the last chosen
                    // action.
                    when (flag) {
                        1 -> add2Cart()//去加购物车
                        2 -> toCheckout()//去结算页面
                    }
                } else {
                    // This path is the user-opened shipping picker. The current service is
                    // preselected, and the choice comes back as a CheckoutShippingEvent.
                    dialog.dismiss()
                    if (shippingService.isNotEmpty()) {
                        models.firstOrNull {
                            val shippingMethodModel: ShippingMethodModel = it

                            if (shippingMethodModel.shippingService == shippingService) {
                                return@firstOrNull true
                            }
                            return@firstOrNull false
                        }?.isSelect = true
                    }
                    (XPopup.Builder(this).asCustom(ShipToPopup(this)) as ShipToPopup)
                            .apply {
                                setData(models, spuId, 0)
                                show()
                            }
                }
            } else {
                dialog.dismiss()
            }
        })
        // The answer is the new cart count. It feeds the badge, and sendTag tells other screens
        // about the addition.
        mViewModel.mAdd2Cart.observe(this, Observer {
            dialog.dismiss()
            toast(R.string.add_success)
            App.count = it
            setCount()
            sendTag("CartAddEvent")
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.QUANTITY, qty.toString())
            fireBaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params)
        })
        // The checkout screen receives "isBuyNow" = "1"; the line itself was already sent by the
        // toCheckout request.
        mViewModel.mToCheckout.observe(this, Observer {
            dialog.dismiss()
            startActivity<CheckoutActivity>("isBuyNow" to "1")
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.QUANTITY, qty.toString())
            fireBaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params)
        })
        mViewModel.mProductView.observe(this, Observer {
            dialog.dismiss()
            XPopup.Builder(this).asCustom(CartViewedPopup(this))
                    .apply {
                        (this as CartViewedPopup).setData(it)
                        show()
                    }
        })
        // Only the first review is shown; the count label uses total. addTime is taken as seconds
        // and multiplied by 1000 for the date.
        mViewModel.mReviewList.observe(this, Observer {
            if (it.data.isNotEmpty()) {
                head.findViewById<LinearLayout>(R.id.reviews).visibility = View.VISIBLE
                head.findViewById<TextView>(R.id.reviews_count).text = "${getString(R.string.feedback)}(${it.total})"
                val review = it.data[0]
                head.findViewById<RatingStarView>(R.id.review_rating).setRating(review.rating.toFloat())
                head.findViewById<TextView>(R.id.review_time).text = review.addTime.toLong().times(1000).toDateString()
                var str = review.customerName ?: ""
                // Keeps the first and last characters: "abcde" becomes "a****e". A one-character
                // name "a" becomes "a****a", because both substrings return that character.
                if (str.isNotEmpty()) {
                    str = str.substring(0, 1) + "****" + str.substring(str.length - 1)
                }
                head.findViewById<TextView>(R.id.review_customer).text = "${getString(R.string.by)} $str"
                head.findViewById<TextView>(R.id.review_description).text = review.content
            }
        })
        // coupons is lateinit and assigned only here. The rl_coupon panel becomes visible only on
        // this branch, and it is the panel whose click hands coupons to the popup.
        mViewModel.mDetailCoupons.observe(this, Observer {
            dialog.dismiss()
            if (it.auto.isNotEmpty() || it.manual.isNotEmpty()) {
                head.findViewById<RelativeLayout>(R.id.rl_coupon).visibility = View.VISIBLE
                coupons = it
                if (it.manual.isNotEmpty()) {
                    head.findViewById<TextView>(R.id.tv_5).text = it.manual[0].description
                } else {
                    head.findViewById<TextView>(R.id.tv_5).visibility = View.GONE
                }
                if (it.auto.isNotEmpty()) {
                    head.findViewById<TextView>(R.id.tv_6).text = it.auto[0].description
                } else {
                    head.findViewById<CouponView>(R.id.auto_coupon).visibility = View.GONE
                }
                // Manual coupons already claimed, per couponIdList, open as received in
                // DetailCouponPopup.
                coupons.manual.forEach { coupon ->
                    if (couponIdList.contains(coupon.couponId)) {
                        coupon.isReceive = true
                    }
                }
            }
        })
        // History ids are joined with commas and the trailing comma is dropped: spus 3 and 7 give
        // "3,7," and then "3,7". An empty history just closes the dialog.
        mViewModel.allViewedHistory.observe(this, Observer {
            if (it.isEmpty()) {
                dialog.dismiss()
            } else {
                val spus = StringBuilder()
                it.forEach {
                    spus.append("${it.spu},")
                }
                mViewModel.getProductViewHistory(spus.substring(0, spus.length - 1))
            }
        })
        // couponId was set by the ReceiveCouponEvent handler before the request. The claimed id is
        // written to the view model store, to coupons and to the open popup, then broadcast under
        // "insertCouponId".
        mViewModel.mReceiveCoupon.observe(this, Observer {
            dialog.dismiss()
            toast(it)
            popup?.setReceive()
            //插入本地数据库
            mViewModel.insert(couponId)
            coupons.manual.forEach { coupon ->
                if (coupon.couponId == couponId) {
                    coupon.isReceive = true
                }
            }
            send(couponId, "insertCouponId")
        })
        // Shared path for messages the view model posts; it also clears a pending dialog.
        mViewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            toast(it)
        })
    }

    /**
     * Inflated once in initView. Every later lookup goes through head.findViewById, not the
     * synthetic views.
     */
    private lateinit var head: View
    private var skuList: List<Sku>? = null
    private var attrList: List<AttrList>? = null
    private var skuImgUrl = ""
    private var bannerDatas = mutableListOf<String>()
    private var wishList = mutableListOf<WishList>()
    /**
     * Stays null until SkuPopup sends a SkuEvent. getBaseSpuInfo sets only skuId, so the buttons
     * still open the spec popup first when the spec row is visible.
     */
    private var sku: Sku? = null
    private var wishCount = 0
    private var isWish = false
    private var isClickable = false//加购 和 结算点击状态
    /**
     * Decides whether a shipping answer is applied automatically (true) or opens ShipToPopup
     * (false).
     */
    private var isInitShip = true
    //样式
    private var attr = ""
    private var skuId = ""
    //运输方式
    private var shippingService = ""

    private var couponId = 0
    private lateinit var coupons: DetailCoupons
    private var popup: DetailCouponPopup? = null

    /**
     * 1 加购
     * 2 结算
     */
    private var flag: Int = 0
    /**
     * Changed only by a SkuEvent; a change triggers a new shipping request.
     */
    private var qty = 1
    /**
     * Price text, possibly a "low - high" range, built in getBaseSpuInfo and handed to SkuPopup.
     */
    private var price: String = ""
    private var currencyCodeSymbol = ""
    @SuppressLint("InflateParams")
    override fun initView() {
        // Registers the event handlers that popups post to.
        receive()
        ImmersionBar.setTitleBar(this, top_layout)
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, spuId.toString())
        fireBaseAnalytics.logEvent("view_item", params)
        // Inflated without a parent; it becomes the adapter header, so it scrolls with the related
        // products.
        head = layoutInflater.inflate(R.layout.layout_detail_head, null)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        })
        homeAdapter.addHeaderView(head)
        homeAdapter.bindToRecyclerView(recyclerView)
        // A related product opens a new DetailActivity on top of this one. Event handlers
        // therefore filter by product id or by resumed state.
        homeAdapter.setOnItemClickListener { _, _, position ->
            startActivity<DetailActivity>("spu" to homeAdapter.data[position].id)
        }
        val layoutParams = head.findViewById<BGABanner>(R.id.banner).layoutParams
        // Banner height is set to the screen width, giving a square banner.
        layoutParams.height = resources.displayMetrics.widthPixels
        head.findViewById<BGABanner>(R.id.banner).layoutParams = layoutParams
        img_back.setOnClickListener {
            onBackPressed()
        }
        img_his.visibility = if (viewed) View.VISIBLE else View.GONE
        img_his.setOnClickListener {
            dialog.show()
            mViewModel.queryViewedHistory()
        }
        img_cart.setOnClickListener {
            startActivity<CartActivity>()
        }
        img_share.setOnClickListener {
            // Share text is the description string plus a product link built from spuId.
            val content = getString(R.string.desc) + "\nhttp://www.store.example/photogallery/sku.$spuId"
            this@DetailActivity.onShareClicked(content)
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "url")
            params.putString(FirebaseAnalytics.Param.ITEM_ID, spuId.toString())
            fireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params)
        }
        // The new-user coupon card is shown to guests only and hidden again by the "Login" tag
        // event.
        if (!isLogin) {
            head.findViewById<TextView>(R.id.tv_new_user).visibility = View.VISIBLE
            head.findViewById<CouponView>(R.id.cv).visibility = View.VISIBLE
            head.findViewById<TextView>(R.id.tv1).text = App.notLoginCoupon.brief
            head.findViewById<TextView>(R.id.tv2).text = App.notLoginCoupon.description
            head.findViewById<TextView>(R.id.tv3).text = App.notLoginCoupon.expires
            head.findViewById<TextView>(R.id.tv4).click {
                startActivity<LoginActivity>()
            }
        }
        head.findViewById<RelativeLayout>(R.id.rl_coupon).click {
            popup = XPopup.Builder(this).asCustom(DetailCouponPopup(this)) as DetailCouponPopup
            popup?.setData(coupons)
            popup?.show()
        }
        //运输方式
        head.findViewById<RelativeLayout>(R.id.ship_way).setOnClickListener {
            // Ignored while the first load is still running or the product is off sale. isInitShip
            // = false makes the answer open the picker instead of applying itself.
            if (!refresh.isRefreshing && !offSale) {
                isInitShip = false
                dialog.show()
                mViewModel.getShipModel(spuId.toString(), skuId, qty.toString(), shipTo, currency)
            }
        }
        //规格点击
        head.findViewById<ConstraintLayout>(R.id.rl_attr).click {
            if (offSale) {
                return@click
            }
            gotoSku(0)
        }
        head.findViewById<TextView>(R.id.tv_more).click {
            startActivity<ReviewActivity>("sku" to spuId.toString())
        }
        home.click {
            startActivity<MainActivity>()
        }
        iv_msg.click {
            // Opens a chat page in an external viewer, passing customer id, user name and product
            // id as query parameters.
            val url = RetrofitHelper.baseUrl() + "client.html?customer_id=" + customerId + "&user_name=" + username + "&productId=" + spuId
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        head.findViewById<AppCompatImageView>(R.id.wish).click {
            // Guests go to login. Otherwise the heart removes the wish, or picks a wish list,
            // fetching the lists first if none are cached.
            if (isLogin) {
                if (isWish) {
                    dialog.show()
                    mViewModel.delWish(spuId.toString())
                } else {
                    //先判断是否有愿望列表
                    if (wishList.isNotEmpty()) {
                        showWishList()
                    } else {
                        dialog.show()
                        mViewModel.getWishList()
                    }
                }
            } else {
                startActivity<LoginActivity>()
            }
        }
        add_to_cart.setOnClickListener {
            if (isClickable) {
                // A hidden spec row means the product has no sales attributes, so the default
                // skuId from getBaseSpuInfo is used directly.
                if (head.findViewById<ConstraintLayout>(R.id.rl_attr).visibility == View.GONE) {
                    add2Cart()
                } else {
                    //判断是否选择了sku
                    if (sku == null) {
                        gotoSku(1)
                    } else {
                        add2Cart()
                    }
                }
            }
        }
        buy_now.setOnClickListener {

            if (!isClickable) {
                return@setOnClickListener
            }
            // Unlike add-to-cart, buy-now sends guests to login first.
            if (isLogin) {
                if (head.findViewById<ConstraintLayout>(R.id.rl_attr).visibility == View.GONE) {
                    toCheckout()
                } else {
                    //判断是否选择了sku
                    if (sku == null) {
                        gotoSku(2)
                    } else {
                        toCheckout()
                    }
                }
            } else {
                startActivity<LoginActivity>()
            }
        }
    }

    /**
     * 1 加购
     * 2 结算
     */
    private fun gotoSku(flag: Int) {
        // Saved in the field so the SkuEvent handler or the shipping observer knows which action
        // to run after the popup.
        this@DetailActivity.flag = flag
        (XPopup.Builder(this).autoFocusEditText(false)
                .moveUpToKeyboard(false)
                .asCustom(SkuPopup(this)) as SkuPopup)
                .apply {
                    // The current choice, quantity and price are passed so the popup opens on the
                    // existing selection.
                    setData(skuList, attrList, sku, skuImgUrl, price, attr, currencyCodeSymbol, qty, spuId)
                    show()
                }
    }

    private fun add2Cart() {
        dialog.show()
        // shippingService comes from setShip, which runs before isClickable can become true.
        mViewModel.add2Car(spuId.toString(), skuId, qty.toString(), shippingService)
    }

    private fun toCheckout() {
        dialog.show()
        mViewModel.toCheckout(spuId.toString(), skuId, qty.toString(), shippingService)
    }

    private fun showWishList() {
        (XPopup.Builder(this).asCustom(SelectWishListPopup(this)) as SelectWishListPopup)
                .apply {
                    setData(wishList)
                    show()
                }
    }

    private fun receive() {
        // Posted by ShipToPopup. The productId check keeps other open detail pages from taking the
        // choice.
        receive<CheckoutShippingEvent> {
            //判断是否是当前的商品
            if (it.productId == spuId) {
                setShip(it.shippingMethodModel)
            }
        }
        receive<SkuEvent> {
            //判断是否是当前的商品
            if (it.spu == spuId) {
                // An off-sale product never reaches here through the spec row, since that row
                // returns early when offSale is set.
                sku = it.sku
                skuId = sku?.id.toString()
                attr = it.attr
                head.findViewById<TextView>(R.id.attr_desc_tv2).setVisible(true)
                head.findViewById<TextView>(R.id.attr_desc_tv2).text = attr
                // A new quantity needs fresh shipping costs. The request runs with isInitShip =
                // true, and its observer runs the flag action afterwards; the same quantity runs
                // the action at once.
                if (it.newQty != qty) {
                    qty = it.newQty
                    isInitShip = true
                    dialog.show()
                    mViewModel.getShipModel(spuId.toString(), skuId, qty.toString(), shipTo, currency)
                } else {
                    when (flag) {
                        1 -> add2Cart()//去加购物车
                        2 -> toCheckout()//去结算页面
                    }
                }
            }
        }
        // after login the new-user coupon is hidden
        receiveTag(false, "Login") {
            head.findViewById<TextView>(R.id.tv_new_user).setVisible(false)
            head.findViewById<CouponView>(R.id.cv).setVisible(false)
        }
        receive<Int>(false, "ReceiveCouponEvent") {
            // Popup events reach every live detail page; only the one on screen acts on them.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@receive
            if (isLogin) {
                couponId = it
                //领取优惠券接口
                mViewModel.receiveCoupon(couponId)
            } else {
                startActivity<LoginActivity>()
            }
        }
        receive<Int>(false, "SelectWishListPopupEvent") {
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@receive
            dialog.show()
            mViewModel.addWish(spuId.toString(), "", it)
        }
        receive<String>(true, "CreateWishListPopupEvent") {
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@receive
            dialog.show()
            mViewModel.addWishList(it)
        }
    }

    /**
     * Badge text: a count of 5 shows "5", and 99 or more shows "99+". Zero or less hides the
     * badge.
     */
    private fun setCount() {
        if (App.count > 0) {
            tv_num.visibility = View.VISIBLE
            tv_num.text = "${if (App.count < 99) App.count else "99+"}"
        } else {
            tv_num.visibility = View.GONE
        }
    }

    override fun onResume() {
        // The description WebView and the banner autoplay follow the activity lifecycle.
        head.findViewById<NestedScrollWebView>(R.id.agentWeb).onResume()
        head.findViewById<BGABanner>(R.id.banner).startAutoPlay()
        setCount()
        super.onResume()
    }

    override fun onPause() {
        head.findViewById<NestedScrollWebView>(R.id.agentWeb).onPause()
        head.findViewById<BGABanner>(R.id.banner).stopAutoPlay()
        super.onPause()
    }

    @SuppressLint("SetTextI18n")
    private fun setShip(shipModel: ShippingMethodModel) {
        head.findViewById<TextView>(R.id.ship_hint).text = "${getString(R.string.to)} ${shipModel.countryCode} ${getString(R.string.via)} ${shipModel.shippingService}"
        // shippingFee 0 shows the free-shipping text and 1 shows cost as given. Any other value
        // adds the label and symbol: symbol "$" and cost "3.50" give "<label>: $3.50".
        head.findViewById<TextView>(R.id.ship).text = when (shipModel.shippingFee) {
            0 -> getString(R.string.free_ship)//免邮
            1 -> shipModel.cost
            else -> "${getString(R.string.product_shipping)}: $currencyCodeSymbol${shipModel.cost}"
        }
        head.findViewById<TextView>(R.id.ship_day).text = "${getString(R.string.estimated_delivery_time)}: ${shipModel.deliveryTime}"
        // Remembered for the add-to-cart and checkout requests.
        shippingService = shipModel.shippingService
    }

    override fun onBackPressed() {
        // When the extra "form" contains "SplashActivity", MainActivity is started before this
        // screen finishes, so backing out lands on the main screen.
        val form = intent.extras?.getString("form") ?: ""
        if (form.contains("SplashActivity")) {
            startActivity<MainActivity>()
        }
        super.onBackPressed()
    }

    @SuppressLint("SetTextI18n")
    private fun getBaseSpuInfo(data: Detail) {
        //获取优惠券
        mViewModel.getSellerCoupon(data.brandId.toString(), data.categoryPath ?: "", spuId.toString(), data.storeId.toString())
        // Seeds the counter that the add and delete wish observers move by one.
        wishCount = data.wishCount
        head.findViewById<TextView>(R.id.tv_count).text = data.wishCount.toString()
        head.findViewById<RatingStarView>(R.id.avg_rating).setRating(data.avgRating.toFloat())
        // The specifications link appears only when productAttributes is non-empty. It opens that
        // HTML in DetailHtmlActivity.
        if (data.productAttributes != null && data.productAttributes.length > 0) {
            head.findViewById<View>(R.id.spe_top_line).visibility = View.VISIBLE
            head.findViewById<TextView>(R.id.tv_specifications).visibility = View.VISIBLE
            head.findViewById<TextView>(R.id.tv_specifications).click {
                startActivity<DetailHtmlActivity>("title" to getString(R.string.specifications), "html" to data.productAttributes)
            }
        }
        // Any status other than 1 or 5 sets offSale. That stops the automatic shipping fetch, the
        // spec popup and the shipping row, so isClickable stays false and both buttons stay inert.
        if (data.productStatus != 1 && data.productStatus != 5) {
            offSale = true//已下架
        }
        currencyCodeSymbol = data.currencyCodeSymbol//货币符号
        skuList = data.skuList
        attrList = data.attrList
        if (data.img != null && data.img.isNotEmpty()) {
            skuImgUrl = data.img[0]
        }
        if (skuList != null) {
            // This local sku shadows the field, so the field stays null; only skuId keeps the
            // first sku.
            val sku = skuList?.first()//默认选择第一个
            skuId = sku?.id.toString()
            if (!offSale) {
                // The first shipping request always uses quantity "1", matching qty's default.
                mViewModel.getShipModel(spuId.toString(), skuId, "1", shipTo, currency)
            }
            val attrs = StringBuilder()
            // Attribute names are joined: "Red" and "XL" give "Red,XL," and then "Red,XL". None at
            // all hides the spec row, which makes the buttons skip the spec popup.
            sku?.salesAttrs?.forEach {
                attrs.append("${it.name},")
            }
            if (attrs.isNotEmpty()) {
                head.findViewById<TextView>(R.id.attr_desc_tv1).text = attrs.subSequence(0, attrs.length - 1)
            } else {
                head.findViewById<ViewGroup>(R.id.rl_attr).visibility = View.GONE
                head.findViewById<View>(R.id.line).visibility = View.GONE
            }
        }
        // Images are appended to the list; a null img list adds nothing.
        bannerDatas.addAll(data.img ?: mutableListOf())
        head.findViewById<BGABanner>(R.id.banner)?.apply {
            setData(bannerDatas, null)
            setAdapter(bannerAdapter)
        }
        price = data.lowPrice
        // Low "9.99" with high "19.99" gives "9.99 - 19.99"; without a high price only the low
        // price is shown.
        if (data.highPrice != null && data.highPrice.isNotEmpty()) {
            price = "$price - ${data.highPrice}"
        }
        head.findViewById<TextView>(R.id.tv_price).text = "$currencyCodeSymbol $price"
        if (data.originalLowPrice != null && data.originalLowPrice.isNotEmpty()) {
            head.findViewById<TextView>(R.id.tv_old_price).visibility = View.VISIBLE
            head.findViewById<TextView>(R.id.tv_coupon).visibility = View.VISIBLE
            var price = data.originalLowPrice
            if (data.originalHighPrice != null && data.originalHighPrice.isNotEmpty()) {
                price = "$price - ${data.originalHighPrice}"
            }
            head.findViewById<TextView>(R.id.tv_old_price).text = "$currencyCodeSymbol $price"
            head.findViewById<TextView>(R.id.tv_old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // The discount uses the low prices only: 7.5 against an original 10 gives (1 - 0.75) ×
            // 100 = 25, shown as "-25%".
            head.findViewById<TextView>(R.id.tv_coupon).text = "-${((1 - data.lowPrice.toFloat() / data.originalLowPrice.toFloat()) * 100f).roundToInt()}%"
        }
        head.findViewById<TextView>(R.id.tv_title).text = data.title
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun getSupOverview(data: Descriptions) {
        // An empty description leaves the WebView untouched.
        if (!TextUtils.isEmpty(data.descriptions)) {
            html = data.descriptions
            // Descriptions containing "p&gt;" arrive with their tags escaped.
            // fromHtml(...).toString() turns the entities back into markup before it is loaded as
            // HTML.
            if (html.contains("p&gt;"))
                html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //API 24之前使用Html.fromHtml()
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    Html.fromHtml(html).toString()
                }
            // Network images are blocked so the text renders first; onPageFinished lifts the
            // block.
            head.findViewById<NestedScrollWebView>(R.id.agentWeb).settings.apply {
                useWideViewPort = true
                loadWithOverviewMode = true
                blockNetworkImage = true
                javaScriptEnabled = true
            }
            head.findViewById<NestedScrollWebView>(R.id.agentWeb).webViewClient = webViewClient
            head.findViewById<NestedScrollWebView>(R.id.agentWeb).webChromeClient = object : WebChromeClient() {
                // A local drawable is offered as the video poster; if decoding throws, the default
                // poster is used.
                override fun getDefaultVideoPoster(): Bitmap? {
                    return try {
                        BitmapFactory.decodeResource(resources, R.drawable.ic_photo_size_select_actual_black_24dp)
                    } catch (ignored: Exception) {
                        super.getDefaultVideoPoster()
                    }
                }
            }
            // The head adds a viewport meta so the description fits the device width; the body
            // receives the description HTML.
            val cssStyle = "<!DOCTYPE2 html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta charset=\"utf-8\">\n" +
                    "<meta content=\"width=device-width, initial-scale=1.0,\u00a0maximum-scale=1.0, user-scalable=0;\" name=\"viewport\" />\n" +
                    "</head>\n" +
                    "<body>"
            // A null base URL loads the markup as data without an origin page.
            head.findViewById<NestedScrollWebView>(R.id.agentWeb).loadDataWithBaseURL(null, cssStyle + html + "</body>\n" +
                    "</html>", "text/html", "utf-8", null)
        }
    }

    /**
     * Initialised when the activity is constructed, so it exists before getSupOverview assigns it.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Images held back while loading are allowed once the page has finished.
            head.findViewById<NestedScrollWebView>(R.id.agentWeb).settings.blockNetworkImage = false
            if (!head.findViewById<NestedScrollWebView>(R.id.agentWeb).settings.loadsImagesAutomatically) {
                head.findViewById<NestedScrollWebView>(R.id.agentWeb).settings.loadsImagesAutomatically = true
            }
            // Injected script caps every image at the page width and keeps its aspect ratio.
            view.loadUrl("javascript:(function(){var objs = " +
                    "document.getElementsByTagName('img'); " +
                    "for(var i=0;i<objs.length;i++) " +
                    " {var img = objs[i];       " +
                    "img.style.maxWidth = '100%'; img.style.height = 'auto';  }" +
                    "})()")
        }

        // Returning true stops the WebView from following any link out of the description.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            //阻止页面跳转
            return true
        }
    }

}
