/*
 * Shows one page-by-page coupon list for the status string taken from the fragment arguments. The
 * first load, pull-to-refresh and load-more all call getCouponList on the view model with a page
 * number. isRefresh records which kind of request is pending, so the mCouponList observer knows
 * whether to replace the rows or append to them. Errors arrive through mMsg, which stops the
 * spinner and shows a toast.
 */
package com.mitanix.dx.view.me

import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.vm.UserViewModel
import kotlinx.android.synthetic.main.fragment_order.*

class CouponFragment : BaseVMFragment<UserViewModel>() {

    private var status: String = ""
    private var isRefresh = true

    private val couponAdapter by lazy { CouponAdapter() }


    override fun getLayoutResId(): Int = R.layout.fragment_order

    override fun initImmersionBar() {

    }

    override fun initView() {
        ll_top.setVisible(false)
        swipeRefreshLayout.also {
            it.setOnRefreshListener {
                isRefresh = true
                couponAdapter.setEnableLoadMore(false)
                mViewModel.getCouponList(1, status)
            }
        }
        couponAdapter.apply {
            bindToRecyclerView(rv)
            setOnLoadMoreListener({
                isRefresh = false
                // pages hold 20 items each
                val page = data.size / 20
                mViewModel.getCouponList(page + 1, status)
            }, rv)
        }
    }

    override fun lazyLoad() {
        // Nothing loads without arguments; a missing "status" key leaves status empty.
        if (arguments != null) {
            status = arguments?.getString("status") ?: ""
            swipeRefreshLayout.isRefreshing = true
            mViewModel.getCouponList(1, status)
        }
    }

    override fun startObserve() {
        mViewModel.apply {
            mCouponList.observe(this@CouponFragment, Observer { couponLists ->
                dialog?.dismiss()
                swipeRefreshLayout.isRefreshing = false
                // Load-more was turned off when the refresh started, so it is turned back on only
                // once the refreshed page arrives.
                if (isRefresh) couponAdapter.setEnableLoadMore(true)
                couponLists.forEach {
                    // Every coupon is tagged with this fragment's status as a number, so the
                    // adapter can show it as used or not.
                    it.isUsed = status.toInt()
                }
                couponAdapter.run {
                    if (isRefresh) replaceData(couponLists) else addData(couponLists)
                    // A page with fewer than 20 items is taken as the last one; after a refresh,
                    // isRefresh is passed as loadMoreEnd's flag to hide the end footer.
                    if (couponLists.size < 20) loadMoreEnd(isRefresh)
                    else loadMoreComplete()
                }
            })
            mMsg.observe(this@CouponFragment, Observer {
                swipeRefreshLayout.isRefreshing = false
                dialog?.dismiss()
                Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
            })
        }
    }


}
