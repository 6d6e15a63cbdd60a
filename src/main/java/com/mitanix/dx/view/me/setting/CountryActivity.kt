/*
 * Country picker that loads the country list through the view model, sorts it case-insensitively
 * by name, and marks and scrolls to the entry whose code matches the stored "ship_to" value. A
 * side index bar jumps to the first country whose name starts with the touched letter. Picking a
 * row saves its image URL to preferences and returns the name and code with result code 1. The
 * mShouldScroll and mToPosition fields carry a pending alignment from smoothMoveToPosition to the
 * scroll listener, which finishes the alignment once the target row is laid out.
 */
package com.mitanix.dx.view.me.setting

import android.content.Intent
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Country
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.widget.SectionItemDecoration
import com.mitanix.dx.view.widget.SideIndexBar
import com.mitanix.dx.view.widget.SpaceItemDecoration
import com.mitanix.dx.vm.UserViewModel
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.android.synthetic.main.activity_country.*
import java.util.Collections

class CountryActivity : BaseVMActivity<UserViewModel>() {

    override fun getLayoutId() = R.layout.activity_country
    private val countryAdapter by lazy { CountryAdapter() }
    /**
     * Only read here to preselect a row; a new choice is returned to the caller instead of written
     * here.
     */
    private var shipTo: String by Preference("ship_to", "US")
    private var shipToImg: String by Preference("ship_to_img", "http://files.store.example/appapi/country/us.png")
    /**
     * Set when a target lies below the visible rows, and consumed by the next onScrolled callback.
     */
    private var mShouldScroll = false
    private var mToPosition = 0
    /**
     * This list object is handed to SectionItemDecoration before any data exists; startObserve
     * adds to this same object rather than replacing it.
     */
    private var mAllCountry = mutableListOf<Country>()

    /**
     * Posting with zero delay runs the scroll after the current message, for example after the
     * rows added by addData are laid out. A position of -1 is treated as the first row.
     */
    private fun scrollToPosition(recyclerView: RecyclerView, position: Int) = recyclerView.postDelayed({
        if (position == -1) {
            smoothMoveToPosition(recyclerView, 0)
        } else {
            smoothMoveToPosition(recyclerView, position)
        }
    }, 0)

    /**
     * Consider visible rows 10..18. A target of 5 just jumps there. A target of 14 gives
     * movePosition 4, and that child is scrolled to sit 32dp below the top. A target of 30 jumps
     * so the row appears, and onScrolled then calls this again to align it.
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        val lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))
        if (position < firstItem) {
            mRecyclerView.scrollToPosition(position)
        } else if (position <= lastItem) {
            val movePosition = position - firstItem
            if (movePosition in 0 until mRecyclerView.childCount) {
                val v = mRecyclerView.getChildAt(movePosition)
                mRecyclerView.scrollBy(0, v.top - CommonUtil.dp2px(this, 32f))
            }
        } else {
            // Target is below the visible range: jump there and finish aligning in onScrolled
            mRecyclerView.scrollToPosition(position)
            mToPosition = position
            mShouldScroll = true
        }
    }

    override fun initData() {
        dialog.show()
        mViewModel.getCountry()
    }

    override fun initView() {
        setupToolbar(toolbar, true, getString(R.string.country))
        initRecyclerView()
        initCountryAdapter()
        initSideIndex()
    }

    private fun initRecyclerView() {
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val itemDecoration = SpaceItemDecoration(this)
        mRecyclerView.addItemDecoration(itemDecoration)
        val sectionItemDecoration = SectionItemDecoration(this, mAllCountry)
        // Inserting at index 0 puts the section decoration ahead of SpaceItemDecoration in the
        // decoration order.
        mRecyclerView.addItemDecoration(sectionItemDecoration, 0)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                if (mShouldScroll) {
                    // The flag is cleared before the second pass, and that pass normally takes the
                    // visible-row branch, so the calls do not repeat.
                    mShouldScroll = false
                    smoothMoveToPosition(recyclerView, mToPosition)
                }
            }
        })
    }

    private fun initCountryAdapter() {
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        countryAdapter.bindToRecyclerView(mRecyclerView)
        countryAdapter.setOnItemClickListener { _, _, position ->
            val country = countryAdapter.data[position]
            shipToImg = country.img
            val intent = Intent()
            intent.putExtra("countryName", country.name)
            intent.putExtra("countryShortName", country.code)
            // Cancel paths send an Intent without these extras, so only the extras tell a
            // selection apart from a cancel.
            setResult(1, intent)
            finish()
        }
    }

    private fun initSideIndex() {
        val sideIndexBar = findViewById<SideIndexBar>(R.id.side_index_bar)
        val tvOverLay = findViewById<TextView>(R.id.tv_overlay)
        val navBarHeight = XPopupUtils.getNavBarHeight()
        sideIndexBar.setNavigationBarHeight(navBarHeight)
                .setOverlayTextView(tvOverLay)
                .setOnIndexChangedListener(object : SideIndexBar.OnIndexTouchedChangedListener {
                    override fun onIndexChanged(index: String, position: Int) {
                        // A linear scan that takes the first case-insensitive prefix match;
                        // because the data is sorted, that is the top of the letter's group. With
                        // no match, nothing scrolls.
                        for ((i, model) in countryAdapter.data.withIndex()) {
                            if (model.name.startsWith(index, true)) {
                                scrollToPosition(recyclerView, i)
                                break
                            }
                        }
                    }
                })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back also reports result code 1 with an empty Intent, the same as the toolbar home
        // button.
        setResult(1, Intent())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(1, Intent())
                finish()
            }
        }
        // Returns true for every menu item, marking the event as consumed.
        return true
    }

    override fun startObserve() {
        mViewModel.mCountry.observe(this, androidx.lifecycle.Observer {
            dialog.dismiss()
            // Sorting happens before the list is copied into mAllCountry and the adapter, so the
            // section decoration and the rows share one order.
            Collections.sort(it, SortIgnoreCase())
            mAllCountry.addAll(it)
            countryAdapter.addData(it)

            countryAdapter.data.forEachIndexed { index, data ->
                if (data.code == shipTo) {
                    countryAdapter.data[index].isSelect = true
                    countryAdapter.notifyItemChanged(index)
                    scrollToPosition(recyclerView, index)
                }
            }
        })

        mViewModel.mMsg.observe(this, androidx.lifecycle.Observer {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

    }

    /**
     * Compares ignoring case, so "albania" sorts before "Brazil" and "chad" equals "Chad".
     */
    class SortIgnoreCase : Comparator<Country> {
        override fun compare(c1: Country, c2: Country): Int {
            return c1.name.compareTo(c2.name, true)
        }
    }
}
