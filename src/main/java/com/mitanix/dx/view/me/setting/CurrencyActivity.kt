/*
 * Shows a currency picker: the view model's currency list is split into two sections, each under a
 * header row, and handed to currencyAdapter. The row whose name equals the stored currency is
 * marked selected and scrolled into view. Tapping a non-header row stores its name and code
 * through the two Preference delegates and finishes with a result. scrollToPosition,
 * smoothMoveToPosition and the scroll listener share mShouldScroll and mToPosition, so a target
 * below the visible rows is reached in two steps.
 */
package com.mitanix.dx.view.me.setting

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Country
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.widget.SpaceItemDecoration
import com.mitanix.dx.vm.UserViewModel
import kotlinx.android.synthetic.main.activity_currency.*

class CurrencyActivity : BaseVMActivity<UserViewModel>() {
    // Set when smoothMoveToPosition could only jump near a target below the visible rows; the
    // scroll listener clears it and retries with mToPosition.
    private var mShouldScroll = false
    private var mToPosition = 0
    // Delegated to Preference under key "currency" with "USD" as default; compared against row
    // names to find the selected row.
    private var currency: String by Preference("currency", "USD")
    private var currencySymbol: String by Preference("currency_symbol", "$")

    // Posts with zero delay so the scroll runs after the current work, such as the adapter change
    // that triggered it. An index of -1 becomes 0. Returns whether the runnable was queued.
    private fun scrollToPosition(recyclerView: RecyclerView, position: Int): Boolean {
        return recyclerView.postDelayed(Runnable {
            if (position == -1) {
                smoothMoveToPosition(recyclerView, 0)
            } else {
                smoothMoveToPosition(recyclerView, position)
            }
        }, 0)
    }

    // Picks one of three moves from the first and last visible layout positions. Example: visible
    // 5..12 and target 8 gives child 3, which is scrolled until its top sits 32dp below the list
    // top.
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) { // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem: Int =
            mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))
        if (position < firstItem) { // 第一种可能:跳转位置在第一个可见项之前，则scrollToPosition可以直接跳转
            mRecyclerView.scrollToPosition(position)
        } else if (position <= lastItem) { // 第二种可能:跳转位置在第一个可见位置之后，最后一个可见项之前
            val movePosition: Int = position - firstItem
            if (movePosition >= 0 && movePosition < mRecyclerView.childCount) {
                val view: View = mRecyclerView.getChildAt(movePosition)
                // 这里这个top其实就是求出需要移动的距离，然后使用scrollBy移动相应的距离
                val top: Int = view.getTop()
                mRecyclerView.scrollBy(
                    0,
                    top - CommonUtil.dp2px(
                        this,
                        32f
                    )
                )
            }
        } else { // 第三种可能:跳转位置在最后可见项之后，则先调用scrollToPosition然后在onScrolled中再调用该方法移动到指定位置
            // This jump leaves the target near the bottom edge; the flag makes onScrolled call
            // this method again, now in the second case, to align it.
            mRecyclerView.scrollToPosition(position)
            mToPosition = position
            mShouldScroll = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_currency
    }


    override fun initData() {
        dialog.show()
        mViewModel.getCurrency()
    }


    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.currency))
        recyclerView.addItemDecoration(SpaceItemDecoration(this))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                rv: RecyclerView,
                dx: Int, dy: Int ) {
                super.onScrolled(rv, dx, dy)
                // The flag is cleared before the retry so the retry's own scrolling does not
                // repeat it.
                if (mShouldScroll) {
                    mShouldScroll = false
                    smoothMoveToPosition(recyclerView, mToPosition)
                }
            }
        })
        currencyAdapter.bindToRecyclerView(recyclerView)
        currencyAdapter.setOnItemClickListener { adapter, view, position ->
            val data = currencyAdapter.data[position]
            // Header rows only label sections and cannot be chosen.
            if (data.type == CurrencyAdapter.HEAD) return@setOnItemClickListener
            // The row's name goes to currency and its code to currencySymbol.
            currency = data.name
            currencySymbol = data.code
            // RESULT_FIRST_USER is 1, so the caller receives 2.
            setResult(Activity.RESULT_FIRST_USER + 1, null)
            finish()
        }
    }


    override fun startObserve() {
        mViewModel.mCurrency.observe(this, Observer {
            dialog.dismiss()
            val newData = mutableListOf<Country>()
            newData.add(Country().apply {
                type = CurrencyAdapter.HEAD
                name = getString(R.string.support_pay)
            })
            // A country with both pay and show equal to 1 is added to both sections as the same
            // object.
            val support = it.filter { item -> item.pay == 1 }
            support.forEach { item ->
                item.type = CurrencyAdapter.LIST
            }
            newData.addAll(support)
            newData.add(Country().apply {
                type = CurrencyAdapter.HEAD
                name = getString(R.string.support_show)
            })
            val show = it.filter { item -> item.show == 1 }
            show.forEach { item ->
                item.type = CurrencyAdapter.LIST
            }
            newData.addAll(show)
            currencyAdapter.addData(newData)
            // If the stored name appears in both sections, each index is marked and a scroll is
            // posted for each, the later one running last.
            currencyAdapter.data.forEachIndexed { index, country ->
                if (country.name == this.currency) {
                    currencyAdapter.data[index].isSelect = true
                    currencyAdapter.notifyItemChanged(index)
                    scrollToPosition(recyclerView, index)
                }
            }
        })
        mViewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }

    private val currencyAdapter by lazy { CurrencyAdapter() }
}
