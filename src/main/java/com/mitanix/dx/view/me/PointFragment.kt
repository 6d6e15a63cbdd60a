/*
 * Shows a paged list of points records, reusing the order list layout with its top bar hidden. The
 * first lazy load and pull-to-refresh request page 1, and reaching the list end requests the next
 * page. Each request goes through the view model, and isRefresh is set before each refresh or
 * load-more request so the observer knows whether to replace or append the result. The total from
 * each result is passed on under the key "setPoints", and errors are shown as a toast.
 */
package com.mitanix.dx.view.me

import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.other.send
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.vm.UserViewModel

import kotlinx.coroutines.ExperimentalCoroutinesApi

class PointFragment : BaseVMFragment<UserViewModel>() {
    override fun getLayoutResId(): Int = R.layout.fragment_order
    override fun initImmersionBar() {
    }

    /**
     * True makes the next points result replace the list; false makes it append.
     */
    var isRefresh = true

    private val pointsAdapter: PointsAdapter by lazy { PointsAdapter() }
    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.ll_top).setVisible(false)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            isRefresh = true
            // Load-more is switched off while a refresh runs and switched back on only when a
            // refreshed result arrives.
            pointsAdapter.setEnableLoadMore(false)
            mViewModel.getPointsList(1)
        }
        pointsAdapter.apply {
            bindToRecyclerView(view!!.findViewById(R.id.rv))
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    isRefresh = false
                    // pages hold 20 items each; request the one after those already loaded
                    val page = data.size / 20 + 1
                    dialog?.show()
                    mViewModel.getPointsList(page)
                }

            }, view!!.findViewById(R.id.rv))
        }
    }

    override fun lazyLoad() {
        dialog?.show()
        mViewModel.getPointsList(1)
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.mPoints.observe(this, Observer {
            dialog?.dismiss()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (isRefresh) {
                pointsAdapter.setEnableLoadMore(true)
            }
            send(it.info.total, "setPoints")
            if (isRefresh) pointsAdapter.replaceData(it.data)
            else pointsAdapter.addData(it.data)
            // A page with fewer than 20 items is treated as the last one, e.g. 12 items. Passing
            // isRefresh hides the end footer when page 1 alone was short.
            if (it.data.size < 20) {
                pointsAdapter.loadMoreEnd(isRefresh)
            } else {
                pointsAdapter.loadMoreComplete()
            }
        })
        // A failure only clears the dialog and refresh indicator; the loaded data and isRefresh
        // stay unchanged.
        mViewModel.mMsg.observe(this, Observer {
            dialog?.dismiss()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })
    }
}
