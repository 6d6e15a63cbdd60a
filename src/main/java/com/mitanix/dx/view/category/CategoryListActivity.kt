/*
 * Shows the products of one category as a pageable list that can be filtered by subcategory,
 * sorted, and switched between a two-column staggered grid and a single-column list. initData
 * reads the category id and asks CategoryViewModel for both the subcategories and page 1. The
 * observers in startObserve feed those results into the category popup and the current
 * NewArrivalsAdapter. Refresh, load-more and popup choices all call getCategoryList with the
 * shared categoryId and key, and the isRefresh flag set just before each call tells the product
 * observer whether to replace the list or append to it. Popup choices arrive as SelectPopupEvent
 * messages on a channel rather than through a direct callback.
 */
package com.mitanix.dx.view.category

import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Category
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.pageFailed
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.view.adapter.NewArrivalsAdapter
import com.mitanix.dx.view.cart.CartActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.widget.pop.SelectPopup
import com.mitanix.dx.view.widget.pop.SelectPopupEvent
import com.mitanix.dx.vm.CategoryViewModel
import com.gyf.barlibrary.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import kotlinx.android.synthetic.main.activity_categories_list.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

class CategoryListActivity : BaseVMActivity<CategoryViewModel>() {
    /**
     * Taken from the "spu" extra; Bundle.getInt yields 0 when the extra is absent, which is the
     * same id the "All" entry uses.
     */
    private var categoryId: Int = 0
    private var lastPos: Int = 0
    private var categoryPop: SelectPopup? = null
    private var desPop: SelectPopup? = null
    /**
     * Filled by the mSecondary observer with an "All" entry at index 0, so positions in the
     * category popup index straight into this list.
     */
    private var categoryData = mutableListOf<Category>()
    private val desData by lazy {
        listOf(
            getString(R.string.sale_desc), getString(R.string.date_added),
            getString(R.string.price_asc), getString(R.string.review_desc)
        )
    }
    /**
     * Sort keys in the same order as the desData labels, so a sort popup position maps directly to
     * a key; for example, position 2 gives "priceSort".
     */
    private var keyList = arrayOf("salesCounts", "addTimeSort", "priceSort", "reviewCount")
    private var key: String = "salesCounts"
    /**
     * True for first-page loads (initial load, pull-to-refresh, popup choice) and false for
     * load-more; the product observer reads it to decide between replacing and appending.
     */
    private var isRefresh = true
    private fun categoryPop() {
        // Each popup is built once and reused, so its entries are set at creation (categories
        // that arrive later are set by the mSecondary observer). The callbacks highlight the
        // matching label and arrow while it is open.
        if (categoryPop == null) {
            categoryPop = XPopup.Builder(this)
                .atView(mSelectLayout1)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onShow() {
                        tv_s1.setTextColor(ContextCompat.getColor(this@CategoryListActivity, R.color.Orange))
                        iv_s1.setImageResource(R.drawable.ic_arrow_drop_up_orange_24dp)
                    }

                    override fun onDismiss() {
                        tv_s1.setTextColor(ContextCompat.getColor(this@CategoryListActivity, R.color.Black))
                        iv_s1.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                    }
                })
                .asCustom(SelectPopup(this)) as SelectPopup
            categoryPop?.setData(categoryData.map { it.titleEn })
        }
        categoryPop?.show()
    }

    private fun desPop() {
        if (desPop == null) {
            desPop = XPopup.Builder(this)
                .atView(mSelectLayout1)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onShow() {
                        tv_s2.setTextColor(ContextCompat.getColor(this@CategoryListActivity, R.color.Orange))
                        iv_s2.setImageResource(R.drawable.ic_arrow_drop_up_orange_24dp)
                    }

                    override fun onDismiss() {
                        tv_s2.setTextColor(ContextCompat.getColor(this@CategoryListActivity, R.color.Black))
                        iv_s2.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                    }
                })
                .asCustom(SelectPopup(this)) as SelectPopup
            desPop?.setData(desData)
        }
        desPop?.show()
    }

    /**
     * Builds an adapter for the given item layout; it is used both at start-up and on each layout
     * switch.
     */
    private fun getAdapter(@LayoutRes layoutResId: Int): NewArrivalsAdapter {
        val adapter = NewArrivalsAdapter(layoutResId)

        // Carries over the items already loaded, so a layout switch keeps the list and the page
        // count derived from its size.
        if (mRecyclerView.adapter != null) {
            val oldAdapter = mRecyclerView.adapter as NewArrivalsAdapter
            adapter.setNewData(oldAdapter.data)
        }
        adapter.setOnLoadMoreListener({
            // The listeners look up mRecyclerView.adapter when they fire rather than capturing
            // this adapter, so they always act on whichever adapter is installed at that moment.
            isRefresh = false
            // The page after those loaded (40 a page; a short last page, as after a layout switch, counts).
            val page = ((mRecyclerView.adapter as NewArrivalsAdapter).data.size + 39) / 40 + 1
            mViewModel.getCategoryList(categoryId, page, key)
        }, mRecyclerView)
        adapter.setOnItemClickListener { _, _, position: Int ->
            val data = (mRecyclerView.adapter as NewArrivalsAdapter).data[position]
            startActivity<DetailActivity>("spu" to data.id)
        }
        return adapter
    }

    /**
     * Toggles between the staggered grid and the linear list. The first visible position is read
     * from the old layout manager before it is replaced, then scrolled to, so the view stays at
     * about the same item.
     */
    private fun setLayout() {
        if (mRecyclerView.layoutManager is StaggeredGridLayoutManager) {
            iv_layout.setImageResource(R.drawable.ic_reorder_black_24dp)
            val sRLayoutManager = mRecyclerView.layoutManager as StaggeredGridLayoutManager
            // Passing null lets the manager allocate the array; index 0 is the first span's
            // position.
            lastPos = sRLayoutManager.findFirstVisibleItemPositions(null)[0]
            mRecyclerView.layoutManager = LinearLayoutManager(this)
            mRecyclerView.adapter = getAdapter(R.layout.item_new_arrivals1_list)
        } else {
            iv_layout.setImageResource(R.drawable.ic_widgets_black_24dp)
            val lLayoutManager = mRecyclerView.layoutManager as LinearLayoutManager
            lastPos = lLayoutManager.findFirstVisibleItemPosition()
            mRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            mRecyclerView.adapter = getAdapter(R.layout.item_new_arrivals2_list)
        }
        mRecyclerView.scrollToPosition(lastPos)
    }

    override fun getLayoutId() = R.layout.activity_categories_list

    override fun initData() {
        intent.extras?.run {
            categoryId = getInt("spu")
            tv_title.text = getString("title") ?: ""
        }
        // Stays visible until the product observer or the error observer dismisses it.
        dialog.show()
        mViewModel.getClass(categoryId)
        mViewModel.getCategoryList(categoryId, 1, key)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        //设置共同沉浸式样式
        ImmersionBar.with(this)
            .navigationBarColor(R.color.colorPrimary)
            .statusBarDarkFont(true, 0.2f)
            .fullScreen(false)
            .init()
    }

    @ExperimentalCoroutinesApi
    override fun initView() {
        ImmersionBar.setTitleBar(this, top_layout)
        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            (mRecyclerView.adapter as NewArrivalsAdapter).setEnableLoadMore(false)
            mViewModel.getCategoryList(categoryId, 1, key)
        }
        img_back.setOnClickListener { finish() }
        img_cart.setOnClickListener {
            startActivity<CartActivity>()
        }
        img_share.setOnClickListener {
            share("https://m.shop.example/new-arrivals")
        }
        mRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRecyclerView.adapter = getAdapter(R.layout.item_new_arrivals2_list)
        mRecyclerView.itemAnimator = DefaultItemAnimator()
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
        iv_layout.click {
            setLayout()
        }
        val emptyArray = emptyArray<String>()
        ChannelScope(this, Lifecycle.Event.ON_DESTROY).launch {
            for (bus in channel.openSubscription()) {
                when (val event = bus.event) {
                    is SelectPopupEvent -> {
                        // Because emptyArray is empty, this test passes only for events whose tag
                        // is blank.
                        if ((emptyArray.isEmpty() && bus.tag.isBlank()) || bus.tag in emptyArray) {
                            // A choice counts as a category when its text equals any category
                            // title; otherwise it is treated as a sort label. pos then indexes
                            // categoryData or keyList accordingly, so choosing "All" at position 0
                            // sets categoryId to 0.
                            if (event.text in categoryData.map { data -> data.titleEn }) {
                                tv_s1.text = event.text
                                categoryId = categoryData[event.pos].id
                            } else {
                                tv_s2.text = event.text
                                key = keyList[event.pos]
                            }
                            // Any new filter or sort restarts at page 1 and replaces the list.
                            isRefresh = true
                            mViewModel.getCategoryList(categoryId, 1, key)
                        }
                    }
                }
            }
        }
    }

    override fun startObserve() {
        mViewModel.run {
            mSecondary.observe(this@CategoryListActivity, Observer { data ->
                categoryData.addAll(data)
                val classify = Category()
                classify.id = 0
                classify.titleEn = getString(R.string.all)
                //补一个全部类型
                categoryData.add(0, classify)
                // Updates the popup only if it has already been built; otherwise categoryPop reads
                // categoryData when the popup is first opened.
                categoryPop?.setData(categoryData.map { it.titleEn })
            })
            mCategoryProduct.observe(this@CategoryListActivity, Observer { data ->
                swipeRefreshLayout.isRefreshing = false
                dialog.dismiss()
                mRecyclerView.setVisible(true)
                (mRecyclerView.adapter as NewArrivalsAdapter).run {
                    if (isRefresh) {
                        replaceData(data)
                        setEnableLoadMore(true)
                    } else {
                        addData(data)
                    }
                    // A page shorter than 40 items is taken as the last one and ends load-more; a
                    // full page leaves load-more open for the next request.
                    if (data.size < 40) {
                        loadMoreEnd(isRefresh)
                    } else {
                        loadMoreComplete()
                    }
                }
            })
            mMsg.observe(this@CategoryListActivity, Observer {
                dialog.dismiss()
                (mRecyclerView.adapter as NewArrivalsAdapter).pageFailed(swipeRefreshLayout.isRefreshing)
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(this@CategoryListActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }


}
