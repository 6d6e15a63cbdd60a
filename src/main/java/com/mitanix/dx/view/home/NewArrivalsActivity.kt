/*
 * Shows a shop's new-arrivals screen: a product list with a scrolling header that holds a banner,
 * coupon slots, a category filter, a sort filter and a layout toggle. initData asks
 * ProductViewModel for the banner, coupons, categories and page 1 of products, and the observers
 * in startObserve place each result into the header or the list. The chosen categoryId and sort
 * key go into every product request. isRefresh decides whether the next mProduct result replaces
 * the list (refresh or new filter) or is appended (load more). Filter choices come back from the
 * popups as SelectPopupEvent messages on a shared channel rather than as callbacks, and a pinned
 * copy of the filter bar appears once the header's top part has scrolled away.
 */
package com.mitanix.dx.view.home

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.bingoogolapple.bgabanner.BGABanner
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Banner
import com.mitanix.dx.model.Category
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.pageFailed
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.view.adapter.NewArrivalsAdapter
import com.mitanix.dx.view.cart.CartActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.me.OtherWebActivity
import com.mitanix.dx.view.widget.ObservableScrollView
import com.mitanix.dx.view.widget.ScrollViewListener
import com.mitanix.dx.view.widget.pop.SelectPopup
import com.mitanix.dx.view.widget.pop.SelectPopupEvent
import com.mitanix.dx.vm.ProductViewModel
import com.gyf.barlibrary.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import kotlinx.android.synthetic.main.activity_new.*
import kotlinx.android.synthetic.main.layout_new_rv_head.view.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class NewArrivalsActivity : BaseVMActivity<ProductViewModel>() {
    /**
     * Opens the tapped banner by its type: "1" opens product detail and "2" a product list, both
     * with the banner id as spu, while "3" opens the banner's url in a web page. Other types do
     * nothing. The index i lines up with bannerDatas because the mBanner observer sets the banner
     * images from that same list.
     */
    private val bannerDelegate =
        BGABanner.Delegate<ImageView, String> { _, _, _, i ->
            if (bannerDatas.size > 0) {
                val banner = bannerDatas[i]
                if (banner.type == "1") {
                    startActivity<DetailActivity>(
                        "spu" to banner.id.toInt()
                    )
                }

                if (banner.type == "2") {
                    startActivity<ProductListActivity>("spu" to banner.id.toInt(), "type" to 0, "title" to banner.name)
                }

                if (banner.type == "3") {
                    startActivity<OtherWebActivity>("url" to banner.url)
                }
            }
        }

    /**
     * Loads each banner image URL into its page's ImageView; the URLs come from the mBanner
     * observer.
     */
    private val bannerAdapter: BGABanner.Adapter<ImageView, String> by lazy {
        BGABanner.Adapter<ImageView, String> { bgaBanner, imageView, feedImageUrl, _ ->
            ImageLoader.load(bgaBanner.context, feedImageUrl!!, imageView)
        }
    }

    /**
     * Filled only by the mBanner observer, which appends each result, so a tap before it runs does
     * nothing because the size check fails.
     */
    private var bannerDatas = mutableListOf<Banner>()
    /**
     * After the mCategory observer runs, index 0 holds the "All" entry, so a position in the
     * category popup maps straight to an index here.
     */
    private var categoryData = mutableListOf<Category>()
    /**
     * Category id sent with every product request; 0 is also the id given to the "All" entry.
     */
    private var categoryId = 0
    /**
     * Sort labels shown in the sort popup. Their order must match keyList, because picking
     * position pos sends keyList[pos]; for example, the third label (price_asc) selects
     * "priceSort".
     */
    private val desData by lazy {
        listOf(
            getString(R.string.sale_desc),
            getString(R.string.date_added),
            getString(R.string.price_asc),
            getString(R.string.review_desc)
        )
    }
    private var keyList = arrayOf("salesCounts", "addTimeSort", "priceSort", "reviewCount")
    /**
     * Starts as the first key, matching the first sort label.
     */
    private var key = "salesCounts"
    /**
     * When true, the next mProduct result replaces the list; when false (set only by load more),
     * it is appended.
     */
    private var isRefresh = true
    /**
     * Both popups are built on first use and reused for later shows.
     */
    private var categoryPop: SelectPopup? = null
    private var desPop: SelectPopup? = null
    /**
     * Inflated in initView before the first adapter is built, and moved between adapters when the
     * layout changes.
     */
    private lateinit var head: View
    private var lastPos = 0


    /**
     * Both popups are anchored to mSelectLayout1, the pinned bar, which is why the header's filter
     * taps scroll and show that bar first. While this popup is open, the pinned bar's first filter
     * turns orange with an up arrow, and it turns black again on dismiss; the header's copy is not
     * recolored.
     */
    private fun categoryPop() {
        if (categoryPop == null) {
            categoryPop = XPopup.Builder(this)
                .atView(mSelectLayout1)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onShow() {
                        tv_s1.setTextColor(ContextCompat.getColor(this@NewArrivalsActivity, R.color.Orange))
                        iv_s1.setImageResource(R.drawable.ic_arrow_drop_up_orange_24dp)
                    }

                    override fun onDismiss() {
                        tv_s1.setTextColor(ContextCompat.getColor(this@NewArrivalsActivity, R.color.Black))
                        iv_s1.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                    }

                }).asCustom(SelectPopup(this)) as SelectPopup
            // The list is copied when the popup is first built; categories that arrive later are
            // set by the mCategory observer.
            categoryPop?.setData(categoryData.map { category -> category.titleEn })
        }
        categoryPop?.show()
    }

    /**
     * Works like categoryPop but for sort order and recolors the second filter; its list is fixed,
     * so it is set once when the popup is built.
     */
    private fun desPop() {
        if (desPop == null) {
            desPop = XPopup.Builder(this)
                .atView(mSelectLayout1)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onShow() {
                        tv_s2.setTextColor(ContextCompat.getColor(this@NewArrivalsActivity, R.color.Orange))
                        iv_s2.setImageResource(R.drawable.ic_arrow_drop_up_orange_24dp)
                    }

                    override fun onDismiss() {
                        tv_s2.setTextColor(ContextCompat.getColor(this@NewArrivalsActivity, R.color.Black))
                        iv_s2.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                    }

                }).asCustom(SelectPopup(this)) as SelectPopup
            desPop?.setData(desData)
        }
        desPop?.show()
    }


    /**
     * Builds an adapter for the given item layout and installs the header, load-more and
     * item-click handlers. When an adapter is being replaced, the header is first removed from the
     * old one, because a View can have only one parent. The loaded items are handed over, so
     * switching layout does not reload them.
     */
    private fun getAdapter(@LayoutRes layoutResId: Int): NewArrivalsAdapter {
        val adapter = NewArrivalsAdapter(layoutResId)
        if (mRecyclerView.adapter != null) {
            // Carry the loaded items over from the adapter being replaced
            val oldAdapter = mRecyclerView.adapter as NewArrivalsAdapter
            oldAdapter.removeHeaderView(head)
            adapter.setNewData(oldAdapter.data)
        }
        adapter.addHeaderView(head)
        // Load more sets isRefresh to false so the page is appended, and it reads the size from
        // whichever adapter is installed when it fires. With 80 items loaded, 80 / 40 + 1 asks for
        // page 3.
        adapter.setOnLoadMoreListener({
            isRefresh = false
            // Pages hold 40 items: with 40 items loaded this asks for page 2. The header is not
            // counted because it is not part of data.
            val count = (mRecyclerView.adapter as NewArrivalsAdapter).data.size
            mViewModel.getNewArrivalsList(categoryId, count / 40 + 1, key)
        }, mRecyclerView)

        adapter.setOnItemClickListener { _, _, i ->
            val product = (mRecyclerView.adapter as NewArrivalsAdapter).data[i]
            startActivity<DetailActivity>("spu" to product.id)
        }
        return adapter
    }

    /**
     * When logged in, claims the coupon and shows the progress dialog, which the mReceiveCoupon or
     * mMsg observer dismisses. Otherwise it opens login, and the claim is not retried afterwards.
     */
    fun getCoupon(couponId: Int) {
        if (isLogin()) {
            dialog.show()
            mViewModel.receiveCoupon(couponId)
        } else {
            startActivity<LoginActivity>()
        }
    }


    /**
     * Toggles between a two-column staggered grid and a single-column list. The first visible
     * position is read before the layout manager is replaced. The new adapter already holds the
     * items, so it is scrolled back to that position; position 0 is the header. Both the pinned
     * bar's and the header's toggle icons are updated so they agree.
     */
    private fun setLayout() {
        if (mRecyclerView.layoutManager is StaggeredGridLayoutManager) {
            iv_layout.setImageResource(R.drawable.ic_reorder_black_24dp)
            head.iv_layout.setImageResource(R.drawable.ic_reorder_black_24dp)
            val lm = mRecyclerView.layoutManager as StaggeredGridLayoutManager
            // With two columns, only the first column's first visible position is kept.
            lastPos = lm.findFirstVisibleItemPositions(null)[0]
            mRecyclerView.layoutManager = LinearLayoutManager(this)
            mRecyclerView.adapter = getAdapter(R.layout.item_new_arrivals1_list)
        } else {
            iv_layout.setImageResource(R.drawable.ic_widgets_black_24dp)
            head.iv_layout.setImageResource(R.drawable.ic_widgets_black_24dp)
            val lm = mRecyclerView.layoutManager as LinearLayoutManager
            lastPos = lm.findFirstVisibleItemPosition()
            mRecyclerView.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            mRecyclerView.adapter = getAdapter(R.layout.item_new_arrivals2_list)
        }
        mRecyclerView.scrollToPosition(lastPos)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new
    }

    /**
     * Shows the progress dialog and starts four loads; the product request uses the initial
     * categoryId 0 and key "salesCounts".
     */
    override fun initData() {
        dialog.show()
        mViewModel.getNewBanner()
        mViewModel.getNewCoupon()
        mViewModel.getNewCategory()
        mViewModel.getNewArrivalsList(categoryId, 1, key)
    }


    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).navigationBarColor(R.color.colorPrimary).statusBarDarkFont(true, 0.2f).fullScreen(false).init()
    }

    /**
     * Wires the toolbar buttons, pull to refresh, the list and its header, the filter and layout
     * controls, and the loop that reads popup choices.
     */
    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun initView() {
        ImmersionBar.setTitleBar(this, top_layout)
        // Load more is turned off so it cannot start while page 1 loads; the mProduct observer
        // turns it back on when the refreshed page arrives.
        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            (mRecyclerView.adapter as NewArrivalsAdapter).setEnableLoadMore(false)
            mViewModel.getNewArrivalsList(categoryId, 1, key)
        }
        img_back.setOnClickListener {
            finish()
        }
        img_cart.setOnClickListener {
            startActivity<CartActivity>()
        }
        img_share.setOnClickListener {
            share("https://m.shop.example/new-arrivals")
        }

        // Inflated with no parent because the adapter adds it as a header; this must run before
        // getAdapter below, which uses head.
        head = layoutInflater.inflate(R.layout.layout_new_rv_head, null)

        with(mRecyclerView) {
            layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            adapter = getAdapter(R.layout.item_new_arrivals2_list)
            itemAnimator = DefaultItemAnimator()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Adapter position 0 is the header. When the header is not laid out, this is
                    // null and the pinned bar is shown. When it is laid out, the bar appears once
                    // the header's top has scrolled further up than mTopView's height; with
                    // mTopView 600 px tall, a top of -650 shows the bar and -300 hides it.
                    val view = if (mRecyclerView.layoutManager is StaggeredGridLayoutManager) {
                        (mRecyclerView.layoutManager as StaggeredGridLayoutManager).findViewByPosition(0)
                    } else {
                        (mRecyclerView.layoutManager as LinearLayoutManager).findViewByPosition(0)
                    }
                    // Show the pinned filter bar once the header's top part has scrolled out
                    view?.let {
                        mSelectLayout1.setVisible(Math.abs(view.top) > head.mTopView.height || false)
                    } ?: let {
                        mSelectLayout1.setVisible(true)
                    }
                }
            })
        }

        head.banner.setDelegate(bannerDelegate)

        tv_s1.click {
            categoryPop()
        }
        iv_s1.click {
            categoryPop()
        }
        tv_s2.click {
            desPop()
        }
        iv_s2.click {
            desPop()
        }

        // Scrolls the header's top part out of view, which brings its filter row to where the
        // pinned bar sits. It then shows that bar so the popup anchored to it opens in view.
        head.tv_s1.click {
            mRecyclerView.scrollBy(0, head.mTopView.height)
            mSelectLayout1.setVisible(true)
            categoryPop()
        }
        head.iv_s1.click {
            mRecyclerView.scrollBy(0, head.mTopView.height)
            mSelectLayout1.setVisible(true)
            categoryPop()
        }
        head.tv_s2.click {
            mRecyclerView.scrollBy(0, head.mTopView.height)
            mSelectLayout1.setVisible(true)
            desPop()
        }
        head.iv_s2.click {
            mRecyclerView.scrollBy(0, head.mTopView.height)
            mSelectLayout1.setVisible(true)
            desPop()
        }

        // Both toggles call setLayout, which keeps their icons in step.
        iv_layout.click {
            setLayout()
        }
        head.iv_layout.click {
            setLayout()
        }


        // Moves the indicator in step with the header's horizontal scroll, using x divided by the
        // view width, capped at 1. For example, with width 1000, x 250 and a 40-px indicator, the
        // scale is 0.25 and translationX is 10; at x 1500 the scale is capped, so translationX is
        // 40.
        head.scroll.setScrollViewListener(object : ScrollViewListener {
            override fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
                val scale = ((x.toFloat()) / scrollView.width).run {
                    if (this < 1.0f) this else 1.0f
                }
                head.indicator.translationX = scale * head.indicator.width
            }

        })

        // Empty here, so by the check below only events with a blank tag are handled.
        val tags = arrayOf<String>()
        ChannelScope(this, Lifecycle.Event.ON_DESTROY).launch {
            for (bus in channel.openSubscription()) {
                if (bus.event is SelectPopupEvent) {
                    // && binds tighter than ||. With tags empty, only events with a blank tag are
                    // handled.
                    if (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag)) {
                        // The two popups are told apart by the text: a category title means the
                        // category popup, and anything else is treated as a sort label. pos
                        // indexes categoryData or keyList to match the list that popup showed, and
                        // both the pinned and the header labels are updated. Page 1 is then
                        // reloaded with isRefresh set to true so it replaces the list.
                        if (categoryData.map { category -> category.titleEn }.contains(bus.event.text)) {
                            tv_s1.text = bus.event.text
                            head.tv_s1.text = bus.event.text
                            categoryId = categoryData[bus.event.pos].id
                        } else {
                            tv_s2.text = bus.event.text
                            head.tv_s2.text = bus.event.text
                            key = keyList[bus.event.pos]
                        }
                        isRefresh = true
                        mViewModel.getNewArrivalsList(categoryId, 1, key)
                    }
                }
            }
        }
    }

    /**
     * The mProduct and mMsg observers cast mRecyclerView.adapter, and the mBanner and
     * mNewArrivalCoupons observers use head, so initView must have run before those results
     * arrive.
     */
    override fun startObserve() {
        with(mViewModel) {
            mReceiveCoupon.observe(this@NewArrivalsActivity, Observer {
                dialog.dismiss()
                toast(it)
            })
            // Each result is appended, and a new "All" entry with id 0 is inserted at index 0. The
            // category popup is then updated if it has been built; otherwise categoryPop copies
            // the list when it builds the popup.
            mCategory.observe(this@NewArrivalsActivity, Observer {
                categoryData.addAll(it)
                val category = Category()
                category.id = 0
                category.titleEn = getString(R.string.all)
                categoryData.add(0, category)
                categoryPop?.setData(categoryData.map { it.titleEn })
            })
            // Applies one page of products. A refresh replaces the items and turns load more back
            // on; otherwise the page is appended. A page shorter than 40 ends loading: 25 items
            // calls loadMoreEnd, while exactly 40 leaves more pages to request.
            mProduct.observe(this@NewArrivalsActivity, Observer {
                dialog.dismiss()
                swipeRefreshLayout.isRefreshing = false
                mRecyclerView.setVisible(true)
                val adapter = mRecyclerView.adapter as NewArrivalsAdapter

                if (isRefresh) {
                    adapter.replaceData(it)
                    adapter.setEnableLoadMore(true)
                } else {
                    adapter.addData(it)
                }

                if (it.size < 40)
                    // isRefresh is passed as the flag that hides the end-of-list footer, so the
                    // footer stays hidden when page 1 is already the last page.
                    adapter.loadMoreEnd(isRefresh)
                else
                    adapter.loadMoreComplete()
            })
            // Appends the banners, then gives the banner view their image URLs (with no tip texts)
            // and the image adapter; bannerDelegate indexes the same bannerDatas list.
            mBanner.observe(this@NewArrivalsActivity, Observer {
                bannerDatas.addAll(it)
                head.banner?.let { banner ->
                    banner.setData(bannerDatas.map { banner -> banner.img }, null)
                    banner.setAdapter(bannerAdapter)
                }
            })
            // Fills four coupon slots. tv1/tv2 and tv5/tv6 show the first and second auto coupons,
            // and tv3/tv4 and tv7/tv8 show the first and second manual ones. Only the manual slots
            // can be claimed, through iv_coupon2 and iv_coupon4, and each result sets those
            // listeners again with the newest coupons.
            mNewArrivalCoupons.observe(this@NewArrivalsActivity, Observer { coupons ->
                // A kind with fewer than two coupons leaves its other places empty.
                head.tv1.text = coupons.coupon.auto.getOrNull(0)?.description
                head.tv2.text = coupons.coupon.auto.getOrNull(0)?.brief

                head.tv3.text = coupons.coupon.manual.getOrNull(0)?.description
                head.tv4.text = coupons.coupon.manual.getOrNull(0)?.brief

                head.tv5.text = coupons.coupon.auto.getOrNull(1)?.description
                head.tv6.text = coupons.coupon.auto.getOrNull(1)?.brief

                head.tv7.text = coupons.coupon.manual.getOrNull(1)?.description
                head.tv8.text = coupons.coupon.manual.getOrNull(1)?.brief

                head.iv_coupon2.click {
                    coupons.coupon.manual.getOrNull(0)?.let { getCoupon(it.couponId) }
                }

                head.iv_coupon4.click {
                    coupons.coupon.manual.getOrNull(1)?.let { getCoupon(it.couponId) }
                }

            })
            mMsg.observe(this@NewArrivalsActivity, Observer {
                dialog.dismiss()
                (mRecyclerView.adapter as NewArrivalsAdapter).pageFailed(swipeRefreshLayout.isRefreshing)
                swipeRefreshLayout.isRefreshing = false
                toast(it)
            })
        }
    }
}
