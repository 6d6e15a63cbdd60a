/*
 * Shows the user's coupons in three swipeable tabs, one CouponFragment per status. initData builds
 * fragments with a "status" argument of "1", "2" and "3". The inner adapter serves them and their
 * titles to the ViewPager by index, and the TabLayout mirrors those pages.
 */
package com.mitanix.dx.view.me

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity

import kotlinx.android.synthetic.main.activity_order_notify_coupon.*

class CouponActivity : BaseActivity() {
    // Index-aligned with fragments: unused goes with "1", usage record with "2" and expired with
    // "3".
    private val titles: Array<String> by lazy {arrayOf(getString(R.string.unused), getString(R.string.usage_record), getString(R.string.expired))}
    private val fragments: ArrayList<Fragment> by lazy { ArrayList<Fragment>() }

    override fun getLayoutId() = R.layout.activity_order_notify_coupon

    override fun initData() {
        fragments.add(CouponFragment().apply {
            val arg = Bundle()
            arg.putString("status","1")
            arguments = arg
        })
        fragments.add(CouponFragment().apply {
            val arg = Bundle()
            arg.putString("status","2")
            arguments = arg
        })
        fragments.add(CouponFragment().apply {
            val arg = Bundle()
            arg.putString("status","3")
            arguments = arg
        })
    }

    override fun initView() {
        setupToolbar(toolbar, true, getString(R.string.coupons))
        view_pager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager)
        tab_layout.setupWithViewPager(view_pager)
        // A limit of 2 keeps all three pages alive from any selected tab.
        view_pager.offscreenPageLimit = 2
    }

    // With this behavior only the visible fragment is resumed, and the others stay at STARTED.
    inner class SimpleFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = fragments.size

        override fun getItem(position: Int) = fragments[position]

        override fun getPageTitle(position: Int) = titles[position]
    }
}
