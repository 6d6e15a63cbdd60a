/*
 * Shows four NotificationFragment pages in a tabbed ViewPager, each created with a "type" argument
 * from "0" to "3". initData fills the fragments list, and the inner adapter serves pages from that
 * list and tab titles from the titles array by the same position. The TabLayout takes its tabs
 * from that adapter.
 */
package com.mitanix.dx.view.me

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import com.google.android.material.tabs.TabLayout

class NotificationActivity : BaseActivity() {
    override fun initData() {
        // Fragment order must match titles: position 0 is type "0" under the all title, through
        // position 3, type "3", under other.
        fragments.add(NotificationFragment().apply {
            arguments = Bundle().apply { putString("type", "0") }
        })
        fragments.add(NotificationFragment().apply {
            arguments = Bundle().apply { putString("type", "1") }
        })
        fragments.add(NotificationFragment().apply {
            arguments = Bundle().apply { putString("type", "2") }
        })
        fragments.add(NotificationFragment().apply {
            arguments = Bundle().apply { putString("type", "3") }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_notify_coupon
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, getString(R.string.notifications))
        findViewById<ViewPager>(R.id.view_pager).adapter = SimpleFragmentPagerAdapter(supportFragmentManager)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // With four pages, a limit of three keeps every page in memory from any position; from
        // page 0, for example, pages 1 to 3 stay attached.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
    }


    private val fragments by lazy { ArrayList<Fragment>() }
    private val titles by lazy { arrayOf(getString(R.string.all), getString(R.string.offer), getString(R.string.orders), getString(R.string.other)) }

    /**
     * Only the visible page is moved to the resumed state; getCount follows the fragments list, so
     * titles needs at least as many entries as there are fragments.
     */
    inner class SimpleFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): String {
            return titles[position]
        }
    }


}
