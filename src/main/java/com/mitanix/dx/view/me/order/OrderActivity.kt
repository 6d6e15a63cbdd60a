/*
 * Shows the user's orders as six tabs over a pager, each tab an OrderFragment given its own status
 * filter, with a count badge on every tab. initData reads the starting tab and builds the
 * fragments. initView wires the pager, the tab layout and five event-bus listeners. startObserve
 * turns each counts update from the view model into badges. Any of the five listened events asks
 * the view model for fresh counts, and onResume redraws the badges after the adapter refresh. The
 * fragment list, titles and badge list all share tab positions 0 to 5.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.vm.OrderViewModel
import kotlinx.android.synthetic.main.activity_order_notify_coupon.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

class OrderActivity : BaseVMActivity<OrderViewModel>() {
    /**
     * Tab to open first, taken from the "index" intent extra, else 0.
     */
    private var index = 0

    override fun getLayoutId(): Int = R.layout.activity_order_notify_coupon

    /**
     * Filled by initFragment and read directly by the adapter, so its order defines tab order and
     * must match titles and mBadgeCountList.
     */
    private val fragments by lazy {
        ArrayList<Fragment>()
    }
    /**
     * Badge count per tab position, refilled with six entries on each mCounts update; empty until
     * the first one arrives.
     */
    private var mBadgeCountList = mutableListOf<Int>()
    private val titles: Array<String> by lazy {
        arrayOf<String>(
            getString(R.string.all),
            getString(R.string.unpaid),
            getString(R.string.to_be_shipped),
            getString(R.string.shipped),
            getString(R.string.to_be_reviewed),
            getString(R.string.in_dispute)
        )
    }

    /**
     * Builds one OrderFragment per tab with "status" and "branchStatus" string arguments, in the
     * same order as titles. Clearing first keeps a repeat call from growing the list past six. The
     * first tab gets an empty status, and only the fifth passes a non-empty branchStatus.
     */
    private fun initFragment() {
        fragments.clear()
        fragments.add(OrderFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString("status", "")
                bundle.putString("branchStatus", "")
            }
        })
        fragments.add(OrderFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString("status", "100")
                bundle.putString("branchStatus", "")
            }
        })
        fragments.add(OrderFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString("status", "400")
                bundle.putString("branchStatus", "")
            }
        })
        fragments.add(OrderFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString("status", "600")
                bundle.putString("branchStatus", "")
            }
        })
        fragments.add(OrderFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString("status", "900")
                bundle.putString("branchStatus", "0,1000")
            }
        })
        fragments.add(OrderFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString("status", "1800")
                bundle.putString("branchStatus", "")
            }
        })
    }

    /**
     * Serves the prebuilt fragments by position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
     * the page on screen reaches RESUMED; the others stop at STARTED.
     */
    inner class SimpleFragmentPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment = fragments[position]

        /**
         * Once linked by setupWithViewPager, the tab layout takes its tab labels from here.
         */
        override fun getPageTitle(position: Int): String {
            return titles[position]
        }
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun setUpTabBadge() {
        for (index in 0 until fragments.size) {
            val tabAt = tab_layout.getTabAt(index)
            val tabView: View? = tabAt?.customView
            tabView?.let {
                // 不能二次使用已加入parent的view
                val parent: ViewParent? = tabView.parent
                parent?.let {
                    tabView.run { (it as ViewGroup).removeView(this) }
                }
            }
            // Inflated with no parent; the tab becomes its parent when the view is assigned below.
            val view: View = LayoutInflater.from(this).inflate(R.layout.tab_layout_item, null)
            val title: TextView = view.findViewById(R.id.title)
            title.text = titles.get(index)
            val iv_badge: TextView = view.findViewById(R.id.iv_badge)
            val count: Int = mBadgeCountList[index]
            // Zero hides the badge and anything above 99 is capped, so 150 shows "99+" while 42
            // shows "42".
            if (count == 0) {
                iv_badge.visibility = View.GONE
            } else {
                iv_badge.visibility = View.VISIBLE
                if (count > 99) {
                    iv_badge.text = "99+"
                } else {
                    iv_badge.text = count.toString()
                }
            }
            tabAt?.customView = view
        }
    }

    override fun initData() {
        // A missing key gives 0 from getInt, and with no extras at all index keeps 0.
        intent.extras?.let { index = it.getInt("index") }
        // Counts are requested before the fragments exist; badges are drawn only once mCounts
        // reports back.
        mViewModel.getOrderCount()
        initFragment()
    }

    @ExperimentalCoroutinesApi
    override fun initView() {
        setupToolbar(toolbar, true, getString(R.string.orders))
        view_pager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager)
        tab_layout.setupWithViewPager(view_pager)
        // With six pages, a limit of five keeps every page alive whichever tab is shown.
        view_pager.offscreenPageLimit = 5
        view_pager.currentItem = index

        // Each of the five listeners below repeats one pattern with its own tag. Only String
        // events whose tag is in the array pass. Because the array is never empty, the blank-tag
        // branch never applies. The event text itself is unused: a match only asks for fresh
        // counts.
        val cancelTags = arrayOf("CancelOrderEvent")
        val cancelScope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        cancelScope.launch {
            // Every listener opens its own subscription, so each event reaches all five loops and
            // each one filters by its tag.
            for (bus in channel.openSubscription()) {
                if (bus.event is String && (cancelTags.isEmpty() && bus.tag.isBlank() || cancelTags.contains(bus.tag))) {
                    // deliver through LiveData so the block only runs while the activity is active
                    val data = MutableLiveData<String>()
                    // A new LiveData and observer are created per matching event, each bound to
                    // this activity's lifecycle.
                    data.observe(this@OrderActivity, Observer<String> {
                        cancelScope.launch {
                            mViewModel.getOrderCount()
                        }
                    })
                    data.value = bus.event as String
                }
            }
        }
        //确认收货后
        val confirmOrderTags = arrayOf("ConfirmOrderEvent")
        val confirmOrderScope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        confirmOrderScope.launch {
            for (bus in channel.openSubscription()) {
                if (bus.event is String && (confirmOrderTags.isEmpty() && bus.tag.isBlank() || confirmOrderTags.contains(bus.tag))) {
                    val data = MutableLiveData<String>()
                    data.observe(this@OrderActivity, Observer<String> {
                        confirmOrderScope.launch {
                            //确认收货后更新数量
                            mViewModel.getOrderCount()
                        }
                    })
                    data.value = bus.event as String
                }
            }
        }
        val delOrderTags = arrayOf("DelOrderEvent")
        val delOrderScope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        delOrderScope.launch {
            for (bus in channel.openSubscription()) {
                if (bus.event is String && (delOrderTags.isEmpty() && bus.tag.isBlank() || delOrderTags.contains(bus.tag))) {
                    val data = MutableLiveData<String>()
                    data.observe(this@OrderActivity, Observer<String> {
                        delOrderScope.launch {
                            mViewModel.getOrderCount()
                        }
                    })
                    data.value = bus.event as String
                }
            }
        }
        val payEventTags = arrayOf("PayEvent")
        val payEventScope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        payEventScope.launch {
            for (bus in channel.openSubscription()) {
                if (bus.event is String && (payEventTags.isEmpty() && bus.tag.isBlank() || payEventTags.contains(bus.tag))) {
                    val data = MutableLiveData<String>()
                    data.observe(this@OrderActivity, Observer<String> {
                        payEventScope.launch {
                            mViewModel.getOrderCount()
                        }
                    })
                    data.value = bus.event as String
                }
            }
        }
        val reviewTags = arrayOf("ReviewEvent")
        val reviewScope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        reviewScope.launch {
            for (bus in channel.openSubscription()) {
                if (bus.event is String && (reviewTags.isEmpty() && bus.tag.isBlank() || reviewTags.contains(bus.tag))) {
                    val data = MutableLiveData<String>()
                    data.observe(this@OrderActivity, Observer<String> {
                        reviewScope.launch {
                            mViewModel.getOrderCount()
                        }
                    })
                    data.value = bus.event as String
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Makes the pager re-query the adapter when the screen comes back.
        view_pager.adapter?.notifyDataSetChanged()
        // The tab layout rebuilds its tabs on that change, which drops the badges: put them back.
        if (mBadgeCountList.isNotEmpty()) setUpTabBadge()
    }

    override fun startObserve() {

        // The adds must follow tab order: all, unpaid, to be shipped, shipped, to be reviewed, in
        // dispute. Dropping one would make setUpTabBadge throw at the last tab.
        mViewModel.mCounts.observe(this, Observer {
            mBadgeCountList.clear()
            mBadgeCountList.add(it.all)
            mBadgeCountList.add(it.unpaid)
            mBadgeCountList.add(it.toBeShipped)
            mBadgeCountList.add(it.shipped)
            mBadgeCountList.add(it.review)
            mBadgeCountList.add(it.dispute)
            setUpTabBadge()
        })

        //错误信息
        mViewModel.mMsg.observe(this, Observer {
            // Each message from the view model is shown as a short toast.
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

    }
}
