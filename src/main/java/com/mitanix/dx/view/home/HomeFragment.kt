/*
 * Builds the home screen as a staggered-grid flash-product list whose header holds the banner,
 * coupons, recommendations, top products, a countdown and category shortcuts. initView inflates
 * the header and wires every adapter and click, lazyLoad asks the view model for each data set,
 * and startObserve feeds each LiveData result into an adapter or header view. Coupons form a
 * chain: stored coupon ids arrive first and trigger the coupon request, matching coupons are
 * marked received, and a tap saves its row in pos so the receive result can update that row. Flash
 * paging shares isRefresh and a page size of 40 between the load-more listener and getFlash.
 */
package com.mitanix.dx.view.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.bingoogolapple.bgabanner.BGABanner
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.bumptech.glide.Glide
import com.mitanix.dx.R
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.model.Banner
import com.mitanix.dx.model.DetailCoupon
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.ProductList
import com.mitanix.dx.model.Recommend
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.GlideEngine
import com.mitanix.dx.view.adapter.HomeCouponAdapter
import com.mitanix.dx.view.adapter.HomeFlashAdapter
import com.mitanix.dx.view.adapter.HomeLoveAdapter
import com.mitanix.dx.view.adapter.HomeRecommendAdapter
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.me.OtherWebActivity
import com.mitanix.dx.vm.HomeViewModel
import com.google.zxing.integration.android.IntentIntegrator
import com.gyf.barlibrary.ImmersionBar
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

@ExperimentalCoroutinesApi
class HomeFragment : BaseVMFragment<HomeViewModel>() {
    override fun getLayoutResId() = R.layout.fragment_home

    private lateinit var head: View

    /**
     * Stops the status bar color from transforming and gives the navigation bar the primary color.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarColorTransformEnable(false)
            .navigationBarColor(R.color.colorPrimary)
            .init()
    }

    /**
     * Starts a new countdown coroutine and stores it in job for onDestroy to cancel. It then
     * replaces or appends the products depending on isRefresh. A null product list leaves the
     * adapter untouched.
     */
    private fun getFlash(products: List<Product>?, remainingTime: Int) {
        dialog?.dismiss()
        // 倒计时
        job = CoroutineScope(Dispatchers.Main).launch {
            // Example: remainingTime 3 shows 3, 2 and 1 seconds, one second apart, and the loop
            // ends after 1 without showing zero. Each value is formatted by CommonUtil and split
            // at the colons, so at least three parts are expected for hour, minute and second.
            for (i in remainingTime downTo 1) {
                val split = CommonUtil.getCountTimeByLong(i.toLong()).split(":")
                head.findViewById<TextView>(R.id.tv_h).text = split[0]
                head.findViewById<TextView>(R.id.tv_m).text = split[1]
                head.findViewById<TextView>(R.id.tv_s).text = split[2]
                delay(1000)
            }
        }
        if (products != null) {
            // A refresh replaces the whole list and re-enables load-more, which an earlier
            // loadMoreEnd may have closed.
            if (isRefresh) {
                flashAdapter.replaceData(products)
                flashAdapter.setEnableLoadMore(true)
            } else {
                flashAdapter.addData(products)
            }
            // A page with fewer than 40 items ends paging, e.g. 25 items call loadMoreEnd, while
            // exactly 40 leaves load-more open. isRefresh is passed as loadMoreEnd's flag, so a
            // short first page and a short later page end paging differently.
            if (products.size < 40)
                flashAdapter.loadMoreEnd(isRefresh)
            else
                flashAdapter.loadMoreComplete()
        }
    }

    /**
     * True while the next flash result should replace the list. The load-more listener sets it
     * false, and the Currency tag sets it true again.
     */
    var isRefresh = true
    /**
     * Routes a banner tap by its type string. "1" opens product detail with the id as spu. "2"
     * opens a type 0 product list titled with the banner name. "3" opens the banner url in a web
     * page. Any other type does nothing. The tapped position indexes bannerDatas.
     */
    private val bannerDelegate =
        BGABanner.Delegate<ImageView, String> { _, _, _, position ->
            if (bannerDatas.size > 0) {
                val banner = bannerDatas[position]
                if (banner.type == "1") {
                    activity?.startActivity<DetailActivity>("spu" to banner.id.toInt())
                }
                if (banner.type == "2") {
                    activity?.startActivity<ProductListActivity>(
                        "spu" to banner.id.toInt(),
                        "type" to 0,
                        "title" to banner.name
                    )

                }
                if (banner.type == "3") {
                    activity?.startActivity<OtherWebActivity>("url" to banner.url)
                }
            }
        }
    /**
     * Countdown coroutine from getFlash; it runs on the main dispatcher outside the fragment
     * lifecycle until onDestroy cancels it.
     */
    private var job: Job? = null
    private val bannerAdapter: BGABanner.Adapter<ImageView, String> by lazy { BannerImageAdapter }
    /**
     * Banner models kept so a tapped position can be mapped back to its banner; the mBanner
     * observer appends to it.
     */
    private var bannerDatas: MutableList<Banner> = mutableListOf()
    /**
     * Opens a product list, then logs a view_item_list event whose item_category is the type and
     * id joined by an underscore. Example: type 0 and id 18 give "0_18".
     */
    private fun gotoProductList(id: Int, type: Int, title: String) {
        activity?.startActivity<ProductListActivity>(
            "spu" to id,
            "type" to type, /*0分类，3MVP产品，4最热产品*/
            "title" to title
        )
        val bundle = Bundle()
        bundle.putString("item_category", type.toString() + "_" + id)
        fireBaseAnalytics.logEvent("view_item_list", bundle)
    }

    /**
     * Inflates the header and binds every header adapter to its RecyclerView, then adds the header
     * to the flash list. head must be set here before onResume, onPause, setCoupon or any observer
     * reads it.
     */
    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun initView() {
        ImmersionBar.setTitleBar(activity, requireView().findViewById<LinearLayout>(R.id.top_layout))
        // Inflated with no parent so it can be attached later as the flash adapter's header.
        head = layoutInflater.inflate(R.layout.layout_home_head, null)
        couponAdapter.bindToRecyclerView(head.findViewById(R.id.rv_coupon))
        // When logged in, a tap asks to receive the coupon only if it is not yet received, saving
        // the row in pos for the mReceiveCoupon observer. When logged out, the tap opens login.
        couponAdapter.setOnItemChildClickListener { _, _, position ->
            if (this.isLogin) {
                val coupon = couponAdapter.data[position]
                if (!coupon.isReceive) {
                    pos = position
                    mViewModel.receiveCoupon(coupon.couponId)
                }
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }
        recommendAdapter.bindToRecyclerView(head.findViewById(R.id.rv_recommend))
        // Opens the recommended class as a category list (type 0), with classId converted by
        // toInt.
        recommendAdapter.setOnItemClickListener { _, _, position ->
            val recommend = recommendAdapter.data[position]
            gotoProductList(recommend.classId.toInt(), 0, recommend.name)
        }
        loveAdapter.bindToRecyclerView(head.findViewById(R.id.rv_love))
        loveAdapter.setOnItemClickListener { _, _, position ->
            activity?.startActivity<DetailActivity>(
                "spu" to loveAdapter.data[position].id
            )
        }
        // 列表滚动时按头部位置渐变顶栏背景色
        rv_flash.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Fades the top bar from transparent to the primary color as the header, adapter
            // position 0, scrolls up. Example: a bar height of 100 and a header top of -40 give
            // fraction 0.4. Once the header has moved 100 or more, the fraction stays at 1. While
            // position 0 is not laid out, the lookup returns null and the color stays as last set.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val height = top_layout.height
                val layoutManager = rv_flash.layoutManager as StaggeredGridLayoutManager
                val findViewByPosition = layoutManager.findViewByPosition(0)
                if (findViewByPosition != null) {
                    val abs = Math.abs(findViewByPosition.top)
                    val min = Math.min(abs, height)
                    if (min <= height) {
                        val fraction = min.toFloat() / height
                        top_layout.setBackgroundColor(
                            ColorUtils.blendARGB(
                                Color.TRANSPARENT,
                                ContextCompat.getColor(rv_flash.context, R.color.colorPrimary),
                                fraction
                            )
                        )
                    } else {
                        top_layout.setBackgroundColor(
                            ColorUtils.blendARGB(
                                Color.TRANSPARENT,
                                ContextCompat.getColor(rv_flash.context, R.color.colorPrimary),
                                1f
                            )
                        )
                    }
                }
            }
        })
        // Adding the header makes it position 0 of the flash list, which the scroll listener
        // reads.
        flashAdapter.addHeaderView(head)
        flashAdapter.bindToRecyclerView(rv_flash)
        // Requests page data.size / 40 + 1, so 80 loaded items request page 3; isRefresh is
        // cleared so the result is appended.
        flashAdapter.setOnLoadMoreListener({
            isRefresh = false
            mViewModel.getFlash(flashAdapter.data.size / 40 + 1)
        }, rv_flash)
        flashAdapter.setOnItemClickListener { _, _, position ->
            activity?.startActivity<DetailActivity>("spu" to flashAdapter.data[position].id)
        }
        // Banner taps go to bannerDelegate.
        head.findViewById<BGABanner>(R.id.banner).setDelegate(bannerDelegate)
        tv_search.setOnClickListener { activity?.startActivity<SearchActivity>() }
        //...扫码和镜头
        iv_camera.setOnClickListener {
            // Needs camera and storage permissions; on denial quickPermissionsOption offers app
            // settings. The picker allows one image, cropped 1:1 and compressed, and its result
            // returns to onActivityResult under CHOOSE_REQUEST.
            runWithPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                options = quickPermissionsOption
            ) {
                //照片用多张图片选择
                PictureSelector.create(this@HomeFragment)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(1)
                    .imageSpanCount(4)
                    .previewImage(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isCamera(true)
                    .enableCrop(true)
                    .compress(true)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(true)
                    .freeStyleCropEnabled(true)
                    .rotateEnabled(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }
        iv_scan.setOnClickListener {
            // Scanning runs in ScanActivity, and its result comes back to onActivityResult under
            // IntentIntegrator.REQUEST_CODE.
            runWithPermissions(Manifest.permission.CAMERA, options = quickPermissionsOption) {
                IntentIntegrator.forSupportFragment(this@HomeFragment)
                    .setCaptureActivity(ScanActivity::class.java)
                    .setPrompt(getString(R.string.aim_qr))
                    .initiateScan()
            }
        }
        head.findViewById<TextView>(R.id.tv_new)
            .setOnClickListener {
                activity?.startActivity<NewArrivalsActivity>()
            }
        head.findViewById<TextView>(R.id.tv_flash)
            .setOnClickListener {
                // Besides opening the screen, logs a view_item_list event with item_category "2".
                activity?.startActivity<FlashDealsActivity>()
                val bundle = Bundle()
                bundle.putString("item_category", "2")
                fireBaseAnalytics.logEvent("view_item_list", bundle)
            }
        head.findViewById<TextView>(R.id.tv_mvp)
            .setOnClickListener {
                // The MVP and top shortcuts pass id 0 with list types 3 and 4, using the label
                // text as the title.
                gotoProductList(0, 3, head.findViewById<TextView>(R.id.tv_mvp).text.toString())
            }
        head.findViewById<TextView>(R.id.tv_top)
            .setOnClickListener {
                gotoProductList(0, 4, head.findViewById<TextView>(R.id.tv_top).text.toString())
            }
        head.findViewById<TextView>(R.id.tv_category)
            .setOnClickListener {
                // Sends the SelectCategory tag instead of opening a screen from here.
                sendTag("SelectCategory")
            }
        head.findViewById<TextView>(R.id.tv_phone)
            .setOnClickListener {
                // These shortcuts open fixed category ids as type 0 lists, each titled with its
                // label text.
                gotoProductList(18, 0, head.findViewById<TextView>(R.id.tv_phone).text.toString())
            }
        head.findViewById<TextView>(R.id.tv_consumer)
            .setOnClickListener {
                gotoProductList(6, 0, head.findViewById<TextView>(R.id.tv_consumer).text.toString())
            }
        head.findViewById<TextView>(R.id.tv_home)
            .setOnClickListener {
                gotoProductList(10, 0, head.findViewById<TextView>(R.id.tv_home).text.toString())
            }
        head.findViewById<TextView>(R.id.tv_auto)
            .setOnClickListener {
                gotoProductList(2, 0, head.findViewById<TextView>(R.id.tv_auto).text.toString())
            }
        head.findViewById<TextView>(R.id.tv_computer)
            .setOnClickListener {
                gotoProductList(5, 0, head.findViewById<TextView>(R.id.tv_computer).text.toString())
            }
        // On the Currency tag, reloads the top products and the first flash page, with isRefresh
        // set so the flash result replaces the list.
        receiveTag(false, "Currency") {
            isRefresh = true
            mViewModel.getTopProduct()
            mViewModel.getFlash(1)
        }
        // Marks every displayed coupon with the given id as received and redraws each matching
        // row.
        receive<Int>(false, "insertCouponId") {
            val couponId = it
            couponAdapter.data.forEachIndexed { i, couponDisplay ->
                if (couponDisplay.couponId == couponId) {
                    couponDisplay.isReceive = true
                    couponAdapter.notifyItemChanged(i)
                }
            }
        }
        // Login and logout swap the header coupon between loginCoupon and App.notLoginCoupon, both
        // filled by the mHomeCoupon observer. Before that result arrives, they are null.
        receiveTag(false, "Login") {
            setCoupon(loginCoupon)
        }
        receiveTag(false, "Logout") {
            setCoupon(App.notLoginCoupon)
        }
    }

    /**
     * Adapters are created on first use, which is in initView.
     */
    private val couponAdapter: HomeCouponAdapter by lazy {
        HomeCouponAdapter()
    }
    private val recommendAdapter: HomeRecommendAdapter by lazy {
        HomeRecommendAdapter()
    }
    private val flashAdapter: HomeFlashAdapter by lazy {
        HomeFlashAdapter()
    }
    private val loveAdapter: HomeLoveAdapter by lazy {
        HomeLoveAdapter()
    }

    /**
     * Shows the coupon's description, brief and image in the header. A null coupon passes null to
     * each view.
     */
    private fun setCoupon(coupon: DetailCoupon?) {
        head.findViewById<TextView>(R.id.tv_coupon1).text = coupon?.description
        head.findViewById<TextView>(R.id.tv_coupon2).text = coupon?.brief
        Glide.with(this)
            .load(coupon?.imgUrl)
            .into(head.findViewById<AppCompatImageView>(R.id.iv_coupon))
    }

    /**
     * Requests every home data set. The coupons themselves are requested only from the allCouponId
     * observer, so received ids are known before coupons are shown. Results arrive through the
     * observers set in startObserve.
     */
    @ExperimentalCoroutinesApi
    override fun lazyLoad() {
        mViewModel.queryAllCouponId()
        mViewModel.getFloatBanners()
        mViewModel.getRecommend()
        mViewModel.getTopProduct()
        mViewModel.getFlash(1)
        mViewModel.getHotSearchWords()
    }

    /**
     * Shared by both permission requests. On denial it shows a dialog tied to this fragment's
     * lifecycle, whose confirm button opens app settings. context!! throws if the fragment has no
     * context.
     */
    private val quickPermissionsOption = QuickPermissionsOptions(
        permissionsDeniedMethod = { req ->
            MaterialDialog(context!!).apply {
                title(R.string.hint)
                message(R.string.permission)
                positiveButton(R.string.sure) {
                    req.openAppSettings()
                }
                negativeButton(R.string.cancel) { }
                lifecycleOwner(this@HomeFragment)
                show()
            }
        })
    /**
     * Coupon ids reported by allCouponId, used to mark incoming coupons as received.
     */
    private val couponIdList = arrayListOf<Int>()
    /**
     * Logged-in header coupon from the latest mHomeCoupon result.
     */
    private var loginCoupon: DetailCoupon? = null
    /**
     * Adapter row of the coupon being received; it stays -1 until a coupon is tapped.
     */
    private var pos = -1
    /**
     * Only RESULT_OK results are handled. A picked image opens ImgLoadActivity only if it was
     * compressed, passing the compressed path. Scanned content containing "http" anywhere opens in
     * the web page, and any other content is shown as a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    if (data != null) {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        val media = selectList[0]
                        if (media.isCompressed) {
                            activity?.startActivity<ImgLoadActivity>(
                                "path" to selectList[0].compressPath
                            )
                        }
                    }
                }
                IntentIntegrator.REQUEST_CODE -> {
                    val scanResult = IntentIntegrator.parseActivityResult(resultCode, data)
                    if (scanResult != null) {
                        val result = scanResult.contents
                        if (result != null) {
                            if (result.contains("http")) {
                                activity?.startActivity<OtherWebActivity>(
                                    "url" to result
                                )
                            } else {
                                Toast.makeText(requireActivity(), result, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the countdown, which is not bound to the fragment's lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Banner autoplay runs only between onResume and onPause.
        head.findViewById<BGABanner>(R.id.banner).stopAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        head.findViewById<BGABanner>(R.id.banner).startAutoPlay()
    }

    /**
     * Connects each view model result to the screen, with the fragment as lifecycle owner.
     */
    @SuppressLint("SimpleDateFormat")
    override fun startObserve() {
        // Stored ids are added first, then coupons are fetched, so the coupon observer can check
        // them.
        mViewModel.allCouponId.observe(this, Observer<List<Int>> {
            couponIdList.addAll(it)
            mViewModel.getCoupon()
        })
        // The banner gets image URLs, while bannerDatas keeps the full models for tap routing.
        mViewModel.mBanner.observe(this, Observer<List<Banner>> {
            bannerDatas.addAll(it)
            head.findViewById<BGABanner>(R.id.banner)?.setData(it.map { item -> item.img }, null)
            head.findViewById<BGABanner>(R.id.banner)?.setAdapter(bannerAdapter)
        })
        // Marks coupons whose id is stored as received, shows them, saves both header coupons and
        // shows the one that matches the login state. A tap on the header image sends logged-out
        // users to login.
        mViewModel.mHomeCoupon.observe(this, Observer { t ->
            t.coupons.forEach {
                if (couponIdList.contains(it.couponId)) it.isReceive = true
            }
            couponAdapter.setNewData(t.coupons)
            loginCoupon = t.login
            App.notLoginCoupon = t.notLogin
            val coupon = if (isLogin) {
                loginCoupon
            } else {
                App.notLoginCoupon
            }
            setCoupon(coupon)
            head.findViewById<AppCompatImageView>(R.id.iv_coupon).click {
                if (!isLogin) activity?.startActivity<LoginActivity>()
            }
        })
        mViewModel.mTopProduct.observe(this, Observer<List<Product>> {
            loveAdapter.setNewData(it)
        })
        mViewModel.mRecommend.observe(this, Observer<List<Recommend>> {
            recommendAdapter.setNewData(it)
        })
        // Each flash page goes to getFlash with its products and remaining seconds.
        mViewModel.mFlash.observe(this, Observer<ProductList> {
            getFlash(it.data, it.remainingTime)
        })
        // Joins the hot words with a comma after each, e.g. ["a", "b"] gives "a,b,". The search
        // hint changes only when the list is non-empty.
        mViewModel.mWord.observe(this, Observer<List<String>> {
            val builder = StringBuilder()
            for (s in it) {
                builder.append("$s,")
            }
            if (builder.isNotEmpty())
                tv_search.text = builder
        })
        // Confirms the coupon at pos, set by the child-click listener. It marks that row received,
        // redraws it and passes its id to insert.
        mViewModel.mReceiveCoupon.observe(this, Observer<String> { t ->
            dialog?.dismiss()
            Toast.makeText(requireActivity(), t, Toast.LENGTH_SHORT).show()
            couponAdapter.data[pos].isReceive = true
            couponAdapter.notifyItemChanged(pos)
            mViewModel.insert(couponAdapter.data[pos].couponId)
        })
        // Dismisses any dialog and shows the message as a toast.
        mViewModel.mMsg.observe(this, Observer<String> {
            dialog?.dismiss()
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })
    }
}
