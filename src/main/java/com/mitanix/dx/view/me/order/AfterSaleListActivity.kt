/*
 * Hosts two tabbed pages, after-sale requests and their records, in a view pager whose tab titles
 * come from the titles array by position.
 */
package com.mitanix.dx.view.me.order

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import kotlinx.android.synthetic.main.activity_order_notify_coupon.*

class AfterSaleListActivity : BaseActivity() {
    // Filled in initData. Its order must match titles, since both are read by the same page
    // position.
    private val fragments by lazy { ArrayList<Fragment>() }
    private val titles by lazy { arrayOf(getString(R.string.after_sale),getString(R.string.record)) }
    override fun getLayoutId(): Int = R.layout.activity_order_notify_coupon

    override fun initData() {
        fragments.apply {
            add(AfterSaleFragment())
            add(AfterSaleRecordFragment())
        }
    }

    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.after_sale))
        view_pager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager)
        tab_layout.setupWithViewPager(view_pager)
    }

    // Only the visible page is resumed, and the others stay at a lower lifecycle state. getItem
    // returns the fragments built in initData.
    inner class SimpleFragmentPagerAdapter(fm:FragmentManager):FragmentStatePagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getPageTitle(position: Int): CharSequence? = titles[position]
    }
}
