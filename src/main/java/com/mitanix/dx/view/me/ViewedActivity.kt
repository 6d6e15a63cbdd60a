/*
 * Shows browsing history as a product list in two steps: ViewedViewModel returns the stored
 * history entries, their spu values are joined into a comma list for getProductViewHistory, and
 * the products that come back fill ViewedAdapter. Swipe-to-refresh reruns the history query, and
 * tapping an item opens DetailActivity with its id. Deletion goes through the history entry whose
 * spu matches the tapped product. The adapter position is kept in pos until mDelete arrives.
 */
package com.mitanix.dx.view.me

import androidx.lifecycle.Observer

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.ViewedHistory
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.vm.ViewedViewModel

import kotlinx.android.synthetic.main.activity_viewed.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ViewedActivity : BaseVMActivity<ViewedViewModel>() {

    /**
     * Adapter position of the item whose deletion is pending, read when mDelete fires.
     */
    var pos = 0

    /**
     * Raw history entries from the last query, used to map a product back to its history id for
     * deletion.
     */
    var list: MutableList<ViewedHistory> = mutableListOf()
    private val viewedAdapter: ViewedAdapter by lazy {
        ViewedAdapter()
    }

    private var isRefresh:Boolean  = true

    override fun getLayoutId(): Int {
        return R.layout.activity_viewed
    }

    override fun initData() {
        swipeRefreshLayout.isRefreshing=true
        mViewModel.queryViewedHistory()

    }

    override fun initView() {

        initToolbar(toolbar, true, getString(R.string.viewed))

        swipeRefreshLayout.setOnRefreshListener {
            isRefresh=true
            viewedAdapter.setEnableLoadMore(false)
            mViewModel.queryViewedHistory()
        }

        viewedAdapter.bindToRecyclerView(recyclerView)

        viewedAdapter.setOnItemClickListener { _, _, position ->
            val product = viewedAdapter.data[position]
            startActivity<DetailActivity>("spu" to product.id)
        }

        viewedAdapter.setOnItemChildClickListener { _, view, position ->
            val product = viewedAdapter.data[position]
            if (view.id == R.id.iv_delete) {
                // The match compares spu with the product id as text; if nothing matches, 0 is
                // sent as the id.
                val history = list.find {
                    it.spu == product.id.toString()
                }

                pos = position

                dialog.show()

                mViewModel.delete(history?.id?:0)
            }

        }

    }


    override fun startObserve() {

        mViewModel.apply {

            allViewedHistory.observe(this@ViewedActivity, Observer {
                list.clear()
                list.addAll(it)

                if (list.isEmpty())
                    swipeRefreshLayout.isEnabled=false
                else {
                    // For spus "12" and "34" the builder holds "12,34,", and the substring drops
                    // the trailing comma to give "12,34"; the list is non-empty here, so there is
                    // always a comma to drop.
                    val builder = StringBuilder()
                    for (history in list) {
                        builder.append("${history.spu},")
                    }

                    getProductViewHistory(builder.substring(0, builder.length - 1))
                }
            })

            mProducts.observe(this@ViewedActivity, Observer {
                swipeRefreshLayout.isRefreshing = false

                // isRefresh decides whether the result replaces the adapter contents or is
                // appended.
                if (isRefresh)
                    viewedAdapter.replaceData(it)
                else
                    viewedAdapter.addData(it)

                viewedAdapter.loadMoreComplete()
                if (viewedAdapter.data.isEmpty()){
                    viewedAdapter.setEmptyView(R.layout.layout_empty_viewed,recyclerView)
                }

            })

            mDelete.observe(this@ViewedActivity, Observer {
                dialog.dismiss()

                toast(R.string.delete_success)

                viewedAdapter.remove(pos)
            })

            mMsg.observe(this@ViewedActivity, Observer {
                dialog.dismiss()
                swipeRefreshLayout.isRefreshing = false
                toast(it)
            })
        }
    }
}
