/*
 * Lets the user pick a country, then a state or province, then a city, each from its own page of a
 * tabbed ViewPager, and returns the chosen codes and names to the caller through the activity
 * result. initData reads any earlier selection from the Intent and asks AddressViewModel for the
 * top-level list. Each mRegions emission is routed by the shared level field to the country, state
 * or city adapter. When an emitted list contains the earlier selection, the observer marks it and
 * requests the next level, so a saved address is restored one level at a time. Clicking an entry
 * with no children, or any city, ends the activity through setResult().
 */
package com.mitanix.dx.view.me.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Country
import com.mitanix.dx.model.Region
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.widget.CanScrollViewPager
import com.mitanix.dx.view.widget.SectionItemDecoration
import com.mitanix.dx.view.widget.SideIndexBar
import com.mitanix.dx.view.widget.SpaceItemDecoration
import com.mitanix.dx.vm.AddressViewModel
import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.util.XPopupUtils
import java.util.Collections
import java.util.Comparator

/**
 * 选择国家、州/省和城市，并把所选结果返回给调用方。
 */
class AddressCheckActivity : BaseVMActivity<AddressViewModel>() {

    /**
     * One list per pager page, all inflated from the same fragment_region layout; child 0 of that
     * layout is taken as the RecyclerView.
     */
    private lateinit var countryView: RecyclerView
    private lateinit var stateView: RecyclerView
    private lateinit var cityView: RecyclerView

    /**
     * Region codes (the value of the picked Region) that are returned to the caller; an empty
     * string means that level was not chosen.
     */
    var mCurCountry = ""
    var mCurState = ""
    var mCurCity = ""

    /**
     * Display names (the text of the picked Region) that are returned alongside the codes.
     */
    var mCountryFullName = ""
    var mStateFullName = ""
    var mCityFullName = ""

    /**
     * Tells the observer in startObserve which list the next mRegions emission fills: 0 is
     * countries, 1 is states, 2 is cities. It must be set before each getRegion call.
     */
    var level = 0

    private val mCountryListAdapter: RegionAdapter by lazy {
        RegionAdapter(0)
    }
    /**
     * Adapter index of the highlighted country, or -1 when none is highlighted; it is used to
     * clear the old highlight and to detect a repeated click.
     */
    var mCurrentCountrySelect = -1

    private val mStateListAdapter: RegionAdapter by lazy {
        RegionAdapter(1)
    }
    var mCurrentStateSelect = -1

    private val mCityListAdapter: RegionAdapter by lazy {
        RegionAdapter(2)
    }
    /**
     * Region pages in pager order; initCountry, initProvince and initCity each append one, so
     * their call order fixes pages 0, 1 and 2.
     */
    private val list = mutableListOf<RelativeLayout>()

    override fun getLayoutId(): Int = R.layout.activity_address_check

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, getString(R.string.please_select))
        // Stops the user from opening the state or city tab before that list has data, by
        // reselecting the tab they came from.
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            private var mCurrentPosition = 0
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    1 -> {
                        // For example, on tab 0 with no states loaded, selecting tab 1 reselects
                        // tab 0 and returns early, so mCurrentPosition stays 0.
                        if (mStateListAdapter.data.isEmpty()) {
                            findViewById<TabLayout>(R.id.tab_layout).getTabAt(mCurrentPosition)?.select()
                            return
                        }
                    }
                    2 -> {
                        if (mCityListAdapter.data.isEmpty()) {
                            findViewById<TabLayout>(R.id.tab_layout).getTabAt(mCurrentPosition)?.select()
                            return
                        }
                    }
                }
                mCurrentPosition = tab.position
            }

        })
        // These must run before the pager adapter is built, because they fill list with the three
        // pages.
        initCountry()
        initProvince()
        initCity()
        val pagerViewAdapter = PagerViewAdapter(list)
        findViewById<ViewPager>(R.id.view_pager).adapter = pagerViewAdapter
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))

        // Tabs 1 and 2 get their titles only when their data arrives in startObserve.
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)?.setText(R.string.country)
    }

    @SuppressLint("InflateParams")
    private fun initCountry() {

        val regionView = LayoutInflater.from(this).inflate(R.layout.fragment_region, null) as RelativeLayout
        list.add(regionView)

        countryView = regionView.getChildAt(0) as RecyclerView
        countryView.addItemDecoration(SpaceItemDecoration(this))
        countryView.addItemDecoration(SectionItemDecoration(this, mAllCountry), 0)
        mCountryListAdapter.bindToRecyclerView(countryView)
        // A second click on the highlighted country only moves to the state page and does not
        // reload the states.
        mCountryListAdapter.setOnItemClickListener { _, _, position ->
            if (mCurrentCountrySelect == position) {
                findViewById<CanScrollViewPager>(R.id.view_pager).setCurrentItem(1, true)
                return@setOnItemClickListener
            }
            // Clears the previous highlight so that only one country is marked.
            if (mCurrentCountrySelect != -1) {
                mCountryListAdapter.data[mCurrentCountrySelect].isSelect = false
                mCountryListAdapter.notifyItemChanged(mCurrentCountrySelect)
            }

            val region = mCountryListAdapter.data[position]
            mCurrentCountrySelect = position
            region.isSelect = true
            mCountryListAdapter.notifyItemChanged(mCurrentCountrySelect)
            mCurCountry = region.value
            mCountryFullName = region.text

            // A new country invalidates any state and city picked before, so they are returned
            // empty unless they are chosen again.
            mCurState = ""
            mStateFullName = ""
            mCurCity = ""
            mCityFullName = ""
            // Regions with children load the next level; the others finish at once with the state
            // and city left empty.
            if (region.needChildren) {
                level = 1
                dialog.show()
                mViewModel.getRegion("", mCurCountry)
            } else {
                setResult()
            }
        }

        val tvOverlay = regionView.getChildAt(1) as TextView
        regionView.getChildAt(2).let { sideIndexBar ->
            (sideIndexBar as SideIndexBar).apply {
                setNavigationBarHeight(XPopupUtils.getNavBarHeight())
                // The side bar jumps to the first country whose name starts with the touched
                // letter, ignoring case; if no name matches, the list does not move.
                setOverlayTextView(tvOverlay).setOnIndexChangedListener(object : SideIndexBar.OnIndexTouchedChangedListener {
                    override fun onIndexChanged(section: String, position: Int) {
                        //滚动到以该索引开头的条目
                        for ((index, data) in mCountryListAdapter.data.withIndex()) {
                            if (data.text.startsWith(section, true)) {
                                scrollToPosition(countryView, index)
                                break
                            }
                        }
                    }
                })
            }
        }

        // Second step of a jump to a target below the screen; see smoothMoveToPosition.
        countryView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mShouldScroll) {
                    mShouldScroll = false
                    smoothMoveToPosition(countryView, mToPosition)
                }
            }
        })
    }

    /**
     * Pending jump shared by the three list scroll listeners, which are attached in initCountry,
     * initProvince and initCity. Whichever list scrolls next consumes it.
     */
    private var mShouldScroll = false
    private var mToPosition = 0
    /**
     * Brings position to the top of the list, less a 32dp offset. It uses the first and last
     * visible layout positions to choose between a direct jump and a pixel scroll.
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))
        // 然后区分情况
        when {
            position < firstItem -> {
                // 当要置顶的项在当前显示的第一个项的前面时
                // 直接调用滚动到指定位置
                mRecyclerView.scrollToPosition(position)
            }
            // Target is already on screen: scroll by the child's top. For example, with items 10
            // to 20 visible and a target of 15, child 5 is used, and with a top of 400px the list
            // scrolls by 400 minus 32dp in px.
            position <= lastItem -> {
                // 当要置顶的项已经在屏幕上显示时
                // 计算它离屏幕原点的距离
                val movePosition = position - firstItem
                if (movePosition in 0 until mRecyclerView.childCount) {
                    val top = mRecyclerView.getChildAt(movePosition).top
                    // 最后的移动
                    mRecyclerView.scrollBy(0, top - CommonUtil.dp2px(this, 32f))
                }
            }
            else -> {
                // 当要置顶的项在当前显示的最后一项的后面时
                // 直接调用滚动到指定位置
                mRecyclerView.scrollToPosition(position)
                // 通过监听让滚动到顶端
                mToPosition = position
                // scrollToPosition only brings the target into view, usually at the bottom, so the
                // next onScrolled calls this method again, and the on-screen branch then moves the
                // target to the top.
                mShouldScroll = true
            }
        }
    }

    /**
     * Section names for the country list's SectionItemDecoration, added in the same sorted order
     * as the adapter data.
     */
    private var mAllCountry: MutableList<Country> = mutableListOf()
    /**
     * Posts the move with zero delay so it runs after the current layout pass; -1 is mapped to the
     * first item. The Boolean returned is whether the Runnable was queued.
     */
    private fun scrollToPosition(recyclerView: RecyclerView, position: Int): Boolean {
        return recyclerView.postDelayed({
            if (position == -1) {
                smoothMoveToPosition(recyclerView, 0)
            } else {
                smoothMoveToPosition(recyclerView, position)
            }
        }, 0)
    }

    /**
     * Orders regions by display text, ignoring case, so that the lists match the case-insensitive
     * letter lookup of the side bar.
     */
    class SortIgnoreCase : Comparator<Region> {
        override fun compare(o1: Region, o2: Region): Int {
            return o1.text.compareTo(o2.text, true)
        }

    }

    private var mAllState = mutableListOf<Country>()
    @SuppressLint("InflateParams")
    private fun initProvince() {

        val regionView = LayoutInflater.from(this).inflate(R.layout.fragment_region, null) as RelativeLayout
        list.add(regionView)

        stateView = regionView.getChildAt(0) as RecyclerView
        stateView.addItemDecoration(SpaceItemDecoration(this))
        stateView.addItemDecoration(SectionItemDecoration(this, mAllState), 0)
        mStateListAdapter.bindToRecyclerView(stateView)
        // Same flow as the country click one level down: a repeated click goes to the city page,
        // and an entry without children returns the result.
        mStateListAdapter.setOnItemClickListener { _, _, position ->
            if (mCurrentStateSelect == position) {
                findViewById<CanScrollViewPager>(R.id.view_pager).setCurrentItem(2, true)
                return@setOnItemClickListener
            }
            if (mCurrentStateSelect != -1) {
                mStateListAdapter.data[mCurrentStateSelect].isSelect = false
                mStateListAdapter.notifyItemChanged(mCurrentStateSelect)
            }
            val region = mStateListAdapter.data[position]
            mCurrentStateSelect = position
            region.isSelect = true
            mStateListAdapter.notifyItemChanged(mCurrentStateSelect)
            mCurState = region.value
            mStateFullName = region.text
            // A new state invalidates the city picked before.
            mCurCity = ""
            mCityFullName = ""
            if (region.needChildren) {
                level = 2
                dialog.show()
                mViewModel.getRegion(mCurCountry, mCurState)
            } else {
                setResult()
            }
        }

        val tvOverlay = regionView.getChildAt(1) as TextView
        regionView.getChildAt(2).let { sideIndexBar ->
            (sideIndexBar as SideIndexBar).apply {
                setNavigationBarHeight(XPopupUtils.getNavBarHeight())
                setOverlayTextView(tvOverlay).setOnIndexChangedListener(object : SideIndexBar.OnIndexTouchedChangedListener {
                    override fun onIndexChanged(section: String, position: Int) {
                        //滚动到以该索引开头的条目
                        for ((index, data) in mStateListAdapter.data.withIndex()) {
                            if (data.text.startsWith(section, true)) {
                                scrollToPosition(stateView, index)
                                break
                            }
                        }
                    }
                })
            }
        }

        stateView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mShouldScroll) {
                    mShouldScroll = false
                    smoothMoveToPosition(stateView, mToPosition)
                }
            }
        })
    }


    /**
     * Section names for the city list; cleared and refilled on each city load.
     */
    private var mAllCity = mutableListOf<Country>()
    @SuppressLint("InflateParams")
    private fun initCity() {
        val linearLayoutManager = LinearLayoutManager(this)
        val regionView = LayoutInflater.from(this).inflate(R.layout.fragment_region, null) as RelativeLayout
        list.add(regionView)

        cityView = regionView.getChildAt(0) as RecyclerView
        cityView.apply {
            this.layoutManager = linearLayoutManager
            adapter = mCityListAdapter
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(SpaceItemDecoration(this@AddressCheckActivity))
            addItemDecoration(SectionItemDecoration(this@AddressCheckActivity, mAllCity), 0)
            mCityListAdapter.bindToRecyclerView(cityView)
            // City is the last level, so any click returns the result at once, and no highlight
            // index is kept.
            mCityListAdapter.setOnItemClickListener { _, _, position ->
                val region = mCityListAdapter.data[position]
                mCurCity = region.value
                mCityFullName = region.text
                setResult()
            }
        }

        val tvOverlay = regionView.getChildAt(1) as TextView
        regionView.getChildAt(2).let { sideIndexBar ->
            (sideIndexBar as SideIndexBar).apply {
                setNavigationBarHeight(XPopupUtils.getNavBarHeight())
                setOverlayTextView(tvOverlay).setOnIndexChangedListener(object : SideIndexBar.OnIndexTouchedChangedListener {
                    override fun onIndexChanged(section: String, position: Int) {
                        //滚动到以该索引开头的条目
                        for ((index, data) in mCityListAdapter.data.withIndex()) {
                            if (data.text.startsWith(section, true)) {
                                scrollToPosition(cityView, index)
                                break
                            }
                        }
                    }
                })
            }
        }

        cityView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mShouldScroll) {
                    mShouldScroll = false
                    smoothMoveToPosition(cityView, mToPosition)
                }
            }
        })
    }

    /**
     * Returns all six values, so any level the user did not reach comes back as an empty string,
     * and finishes the activity.
     */
    internal fun setResult() {
        setResult(
                Activity.RESULT_OK, Intent()
                .putExtra("country", mCurCountry)
                .putExtra("state", mCurState)
                .putExtra("city", mCurCity)
                .putExtra("country_full", mCountryFullName)
                .putExtra("state_full", mStateFullName)
                .putExtra("city_full", mCityFullName)
        )
        finish()
    }

    /**
     * The caller may pass the current address under the same keys that setResult uses; the
     * observer selects these values again as each level loads.
     */
    override fun initData() {
        mCurCountry = intent.getStringExtra("country") ?: ""
        mCurState = intent.getStringExtra("state") ?: ""
        mCurCity = intent.getStringExtra("city") ?: ""
        mCountryFullName = intent.getStringExtra("country_full") ?: ""
        mStateFullName = intent.getStringExtra("state_full") ?: ""
        mCityFullName = intent.getStringExtra("city_full") ?: ""
        // The loading dialog is dismissed when the observer receives the list.
        dialog.show()
        mViewModel.getRegion("", "")
    }

    /**
     * Each emission is sorted, placed in the adapter chosen by level, and scanned for the earlier
     * selection.
     */
    override fun startObserve() {
        mViewModel.mRegions.observe(this, {
            dialog.dismiss()
            when (level) {
                0 -> {
                    Collections.sort(it, SortIgnoreCase())
                    // The country list is appended with addData, while the state and city lists
                    // are replaced with setNewData.
                    mCountryListAdapter.addData(it)
                    it.forEachIndexed { index, region ->

                        if (region.value == mCurCountry) {
                            mCurrentCountrySelect = index
                            mCountryListAdapter.data[index].isSelect = true
                            mCountryListAdapter.notifyItemChanged(index)
                            scrollToPosition(countryView, index)
                            // Restores a saved address: the next level is requested as soon as the
                            // saved country is found in the list.
                            if (region.needChildren) {
                                level = 1
                                dialog.show()
                                mViewModel.getRegion("", mCurCountry)
                            }
                        }

                        val country = Country()
                        country.name = region.text
                        mAllCountry.add(country)
                    }
                }
                1 -> {
                    Collections.sort(it, SortIgnoreCase())
                    // Replacing the state list also clears its section names, the city tab title
                    // and the city list, so no city from an earlier country stays.
                    mStateListAdapter.setNewData(it)
                    mAllState.clear()
                    it.forEachIndexed { index, region ->
                        if (region.value == mCurState) {
                            mCurrentStateSelect = index
                            mStateListAdapter.data[index].isSelect = true
                            mStateListAdapter.notifyItemChanged(index)
                            scrollToPosition(stateView, index)
                            if (region.needChildren) {
                                level = 2
                                dialog.show()
                                mViewModel.getRegion(mCurCountry, mCurState)
                            }
                        }
                        val country = Country()
                        country.name = region.text
                        mAllState.add(country)
                    }
                    // The state tab is titled with the chosen country's name, and the pager then
                    // moves to it.
                    findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.text = mCountryFullName
                    findViewById<CanScrollViewPager>(R.id.view_pager).setCurrentItem(1, true)
                    findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)?.text = null
                    mCityListAdapter.setNewData(null)
                    mCurrentStateSelect = -1
                }
                2 -> {
                    Collections.sort(it, SortIgnoreCase())
                    mCityListAdapter.setNewData(it)
                    mAllCity.clear()
                    it.forEachIndexed { index, region ->
                        if (region.value == mCurCity) {
                            // The saved city is only highlighted, since city clicks finish the
                            // activity without tracking a selection.
                            mCityListAdapter.data[index].isSelect = true
                            mCityListAdapter.notifyItemChanged(index)
                            scrollToPosition(cityView, index)
                        }
                        val country = Country()
                        country.name = region.text
                        mAllCity.add(country)
                    }

                    // The city tab is titled with the chosen state's name.
                    findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)?.text = mStateFullName
                    findViewById<CanScrollViewPager>(R.id.view_pager).setCurrentItem(2, true)
                }
            }
        })
    }

}
