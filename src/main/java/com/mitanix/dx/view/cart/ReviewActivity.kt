/*
 * Shows the paged reviews for one sku. initData shows a dialog and requests page 1,
 * pull-to-refresh requests page 1 again, and load-more requests the next page, all through
 * DetailViewModel.getReviewsList. startObserve receives pages from mReviewList and error messages
 * from mMsg. The shared isRefresh flag tells the observer whether to replace or append the data.
 * Pages are assumed to hold 20 reviews.
 */
package com.mitanix.dx.view.cart

import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.ReviewList
import com.mitanix.dx.view.widget.SpaceItemDecoration
import com.mitanix.dx.vm.DetailViewModel
import kotlinx.android.synthetic.main.activity_review.*

class ReviewActivity : BaseVMActivity<DetailViewModel>() {

    var sku = ""
    // Starts true so the first result replaces the empty list.
    var isRefresh = true

    private val reviewAdapter by lazy { ReviewAdapter() }

    override fun initData() {
        intent.extras?.let {
            sku = it.getString("sku") ?: ""
            dialog.show()
            viewModel.getReviewsList(sku, 1.toString())
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_review

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setupToolbar(toolbar, true, getString(R.string.reviews))


        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            // Load-more is turned off while refreshing so a page request cannot run alongside the
            // refresh; it is turned back on when the refreshed data arrives.
            reviewAdapter.setEnableLoadMore(false)
            viewModel.getReviewsList(sku, 1.toString())
        }

        recyclerView.addItemDecoration(SpaceItemDecoration(this))

        reviewAdapter.run {
            bindToRecyclerView(recyclerView)
            setOnLoadMoreListener({
                isRefresh = false
                // Integer division of the loaded count gives the next page: with 40 loaded, 40 /
                // 20 + 1 = 3.
                val pageNum = data.size / 20 + 1
                viewModel.getReviewsList(sku, pageNum.toString())
            }, recyclerView)
        }
    }

    override fun startObserve() {
        viewModel.run {
            mReviewList.observe(this@ReviewActivity, Observer<ReviewList> {
                dialog.dismiss()
                swipeRefreshLayout.isRefreshing = false
                reviewAdapter.run {
                    if (isRefresh) {
                        setEnableLoadMore(true)
                        replaceData(it.data)
                    } else {
                        addData(it.data)
                    }

                    // A short page means the end of the list: 12 results end paging, while 20
                    // allow another request. Passing isRefresh hides the end footer when the short
                    // page came from a refresh.
                    if (it.data.size < 20) {
                        loadMoreEnd(isRefresh)
                    } else {
                        loadMoreComplete()
                    }
                }
            })

            mMsg.observe(this@ReviewActivity, Observer<String> {
                dialog.dismiss()
                swipeRefreshLayout.isRefreshing = false
                // Marks the load-more as failed so the user can retry, and clears both the dialog
                // and the refresh spinner.
                reviewAdapter.loadMoreFail()
                Toast.makeText(this@ReviewActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }
}
