/*
 * Shows a flash-sale screen with session tabs, category pages and coupons. initData asks the view
 * model for activity titles, and the observer in startObserve passes the result to
 * getActivityTitle, which fills ids and categoryList, the coupon texts and the session tabs.
 * Picking a session stores its index in pos and sends that session id as a "SelectTimeEvent"; each
 * category page is built from ids[pos] and its own category id. Coupon taps go through getCoupon,
 * which opens login first when needed, and the countdown coroutine stored in job is cancelled in
 * onDestroy.
 */
package com.mitanix.dx.view.home

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.ActivityTitle
import com.mitanix.dx.model.Category
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.widget.ObservableScrollView
import com.mitanix.dx.view.widget.ScrollViewListener
import com.mitanix.dx.view.widget.tabLayout.RTabLayout
import com.mitanix.dx.vm.ProductViewModel
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_flash_deals.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

/**
 * 限时抢购页面：按场次和分类展示商品，并可领取优惠券（需登录）
 */
class FlashDealsActivity : BaseVMActivity<ProductViewModel>(
) {

    private var job: Job? = null   //协程
    /**
     * Index into ids of the chosen session; it starts at 2, setCurrentItem applies it once the
     * tabs exist, and getItem reads it whenever a page is created.
     */
    private var pos = 2            //当前选中的场次下标
    /**
     * Filled in title order, so ids[i] belongs to the i-th tab added to r_tab_Layout.
     */
    private var ids: MutableList<Int> = mutableListOf()     //活动ID列表（标签对应活动ID）
    /**
     * Pager position p maps to categoryList[p], and position 0 holds the "all" entry inserted in
     * getActivityTitle.
     */
    private var categoryList: MutableList<Category> = mutableListOf()   //标题分类列表

    override fun getLayoutId(): Int = R.layout.activity_flash_deals

    @ExperimentalCoroutinesApi
    override fun initView() {
        initToolbar(toolbar = toolbar, returnBtn = true, title = getString(R.string.flash_deals))

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The session strip is shown only while the first category tab is selected.
                r_tab_Layout.setVisible(tab.position == 0)
            }
        })

        r_tab_Layout.setOnTabLayoutListener(object : RTabLayout.OnTabLayoutListener() {
            override fun onTabSelector(tabLayout: RTabLayout, fromIndex: Int, toIndex: Int) {
                super.onTabSelector(tabLayout, fromIndex, toIndex)
                // pos is stored before the event, so pages created from now on use the new
                // session; for example toIndex 1 sends ids[1].
                pos = toIndex
                send(ids[toIndex], "SelectTimeEvent")
            }

            override fun onSelectorItemView(tabLayout: RTabLayout, itemView: View, index: Int) {
                super.onSelectorItemView(tabLayout, itemView, index)
                // Assumes the item is the LinearLayout inflated from flash_deals_tab, with the
                // time and status TextViews as children 0 and 1; the selected item gets a red
                // background and white text.
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.Red))
                (itemView as LinearLayout).let {
                    (it.getChildAt(0) as TextView).apply {
                        textColor = ContextCompat.getColor(this@FlashDealsActivity, R.color.white)
                    }
                    (it.getChildAt(1) as TextView).apply {
                        textColor = ContextCompat.getColor(this@FlashDealsActivity, R.color.white)
                    }
                }
            }

            override fun onUnSelectorItemView(tabLayout: RTabLayout, itemView: View, index: Int) {
                super.onUnSelectorItemView(tabLayout, itemView, index)
                // Reverses the selected look: transparent background and black text on the same
                // two children.
                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.transparent
                    )
                )
                (itemView as LinearLayout).let {
                    (it.getChildAt(0) as TextView).apply {
                        textColor = ContextCompat.getColor(this@FlashDealsActivity, R.color.black)
                    }
                    (it.getChildAt(1) as TextView).apply {
                        textColor = ContextCompat.getColor(this@FlashDealsActivity, R.color.black)
                    }
                }
            }
        })

        scroll.setScrollViewListener(object : ScrollViewListener {
            override fun onScrollChanged(
                scrollView: ObservableScrollView,
                x: Int,
                y: Int,
                oldx: Int,
                oldy: Int
            ) {
                // f is the horizontal scroll as a share of the view width, and the indicator moves
                // by that share of its own width, capped at one full width; e.g. x 540 on a 1080
                // view gives 0.5, so a 40 px indicator moves 20 px.
                val f = x.toFloat() / scrollView.width
                indicator.translationX =
                    indicator.width * if (f < 1) f else 1f
            }
        })
    }

    /**
     * 优惠券领取
     */
    private fun getCoupon(couponId: Int) {
        // With a login the view model claims the coupon and its reply comes back as a toast
        // through mReceiveCoupon; otherwise LoginActivity opens and nothing is claimed.
        if (isLogin2()) viewModel.receiveCoupon(couponId) else startActivity<LoginActivity>()
    }

    //根据活动数据设置分类、优惠券和场次标签
    @SuppressLint("SetTextI18n", "InflateParams")
    private fun getActivityTitle(data: ActivityTitle) {
        // Entries are appended, not replaced, so each call adds to what earlier calls stored.
        ids.addAll(data.title.map { it.id })
        categoryList.addAll(data.categories)

        //将“全部”分类添加至头部
        val category = Category()
        category.titleEn = getString(R.string.all)
        category.id = 0
        // Inserted at index 0 with id 0, so it becomes the first tab and the first page.
        categoryList.add(0, category)

        //分类标题
        val adapter = SimpleFragmentPagerAdapter(supportFragmentManager)
        // The adapter is attached only after categoryList is complete, so getCount and
        // getPageTitle see every category.
        view_pager.adapter = adapter
        tab_layout.setupWithViewPager(view_pager)

        // The TabLayout's first child is its strip of tab views; dividers go between tabs with 10
        // dp of padding.
        val tabStrip = tab_layout.getChildAt(0) as LinearLayout
        tabStrip.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        tabStrip.dividerDrawable = ContextCompat.getDrawable(
            this,
            R.drawable.layout_divider_vertical
        )
        tabStrip.dividerPadding = CommonUtil.dp2px(this, 10F)

        //coupon
        val auto = data.coupon.auto
        val manual = data.coupon.manual
        // A list with fewer than two coupons leaves its other places empty.
        tv1.text = auto.getOrNull(0)?.description
        tv2.text = auto.getOrNull(0)?.brief
        tv3.text = manual.getOrNull(0)?.description
        tv4.text = manual.getOrNull(0)?.brief
        tv5.text = auto.getOrNull(1)?.description
        tv6.text = auto.getOrNull(1)?.brief
        tv7.text = manual.getOrNull(1)?.description
        tv8.text = manual.getOrNull(1)?.brief

        // Only the manual coupons can be tapped: iv_coupon2 claims manual[0] and iv_coupon4 claims
        // manual[1]; when that coupon is missing the tap does nothing.
        iv_coupon2.click {
            manual.getOrNull(0)?.let { getCoupon(it.couponId) }
        }
        iv_coupon4.click {
            manual.getOrNull(1)?.let { getCoupon(it.couponId) }
        }

        data.title.forEachIndexed { index, title ->
            val layout = layoutInflater.inflate(R.layout.flash_deals_tab, null)
            val tvTime = layout.findViewById<TextView>(R.id.tv_super_time)
            val tvStatus = layout.findViewById<TextView>(R.id.tv_super_status)

            when (title.status) {
                3 -> {      //倒计时
                    // startTime is read as a count of seconds, and a negative value becomes 0;
                    // toInt throws if the text is not a whole number.
                    var time = title.startTime.toInt()
                    if (time < 0) time = 0
                    // Each session with status 3 assigns job again, so job ends up holding the
                    // countdown launched last.
                    job = CoroutineScope(Dispatchers.Main).launch {
                        // Starting at 3 shows 3, 2 and 1 a second apart, then the loop ends and 1
                        // stays shown; starting at 0 never sets the text.
                        while (time > 0) {
                            tvTime.text = CommonUtil.getCountTimeByLong(time.toLong())
                            delay(1000)
                            time--
                        }
                    }
                    tvStatus.text = getString(R.string.Selling)
                }
                5 -> {
                    tvTime.text = title.startTime
                    tvStatus.text = getString(R.string.coming)
                }
                else -> {
                    tvTime.text = title.startTime
                    tvStatus.text = getString(R.string.on_sale)
                }
            }
            // Added at index so the tab order follows the title order and matches ids.
            r_tab_Layout.addView(layout, index)
        }

        //选中当前场次
        r_tab_Layout.setCurrentItem(pos)
        // These views are made visible only once the activity data has arrived.
        tab_layout.setVisible(true)
        rl_coupon.setVisible(true)
        r_tab_Layout.setVisible(true)
    }

    override fun startObserve() {    //订阅数据
        viewModel.run {
            // Every observer dismisses dialog before it acts on the value.
            mActivityTitle.observe(
                this@FlashDealsActivity,
                Observer { t ->
                    dialog.dismiss()
                    getActivityTitle(t)
                })
            mReceiveCoupon.observe(
                this@FlashDealsActivity,
                Observer { t ->
                    dialog.dismiss()
                    toast(t)
                })
            mMsg.observe(
                this@FlashDealsActivity,
                Observer { t ->
                    dialog.dismiss()
                    toast(t)
                })
        }
    }

    override fun initData() {
        viewModel.getActivityTitle()
    }

    inner class SimpleFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(
        fm,
        FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {

        override fun getPageTitle(position: Int): String = categoryList[position].titleEn

        override fun getCount(): Int = categoryList.size

        /**
         * Each page gets the session chosen at creation time together with its category id; pages
         * created earlier keep the session id they were built with.
         */
        override fun getItem(position: Int): FlashDealsFragment {
            return FlashDealsFragment.getInstance(
                ids[pos],
                categoryList[position].id
            )
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        //取消协程
        job?.cancel()
    }
}
