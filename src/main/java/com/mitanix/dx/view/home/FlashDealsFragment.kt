/*
 * Shows a paged product list for one activity and category, fetching pages through
 * ProductViewModel and rendering them in FlashAdapter, assuming 40 items per page.
 * Pull-to-refresh, the first lazy load and "SelectTimeEvent" bus messages request page 1 and set
 * isRefresh, while load-more requests the next page and clears it. The mProduct observer reads
 * isRefresh to choose between replacing and appending rows. Messages on mMsg close the dialog and
 * stop the refresh spinner.
 */
package com.mitanix.dx.view.home

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.vm.ProductViewModel

import kotlinx.android.synthetic.main.fragment_flash_deals.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

import org.jetbrains.anko.startActivity

class FlashDealsFragment : BaseVMFragment<ProductViewModel>() {

    companion object{

        /**
         * Ids travel through arguments so lazyLoad can read them back; a missing key reads as 0.
         */
        fun getInstance(activityId:Int,categoryId:Int): FlashDealsFragment {
            return FlashDealsFragment().apply {
                arguments = Bundle().apply {
                    putInt("activityId",activityId)
                    putInt("categoryId",categoryId)
                }
            }
        }
    }

    var activityId = 0

    var categoryId = 0

    private val productListAdapter by lazy { FlashAdapter() }

    /**
     * Shared between every requester and the mProduct observer, so each result is handled by
     * whichever mode was set last.
     */
    var isRefresh = true

    @ExperimentalCoroutinesApi
    override fun initView() {
        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            // Stops a load-more callback from clearing isRefresh while page 1 is pending; the
            // observer turns it back on.
            productListAdapter.setEnableLoadMore(false)
            mViewModel.getDataList(activityId, categoryId,1)
        }

        productListAdapter.run {
            bindToRecyclerView(rv)
            setOnLoadMoreListener({
                isRefresh = false
                // With 80 rows loaded, 80 / 40 = 2, so page 3 is requested.
                val page = data.size / 40
                mViewModel.getDataList(activityId, categoryId,page + 1)
            }, rv)
            setOnItemClickListener { adapter, view, position ->
                val product = data[position]
                activity?.startActivity<DetailActivity>("spu" to product.id)
            }
        }

        // Reload the list when another activity is selected on the event bus
        val tags = arrayOf("SelectTimeEvent")
        // The subscription loop ends when the fragment reaches ON_DESTROY.
        val scope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        scope.launch {
            for (bus in channel.openSubscription()) {
                // Since tags is not empty, only Int events tagged "SelectTimeEvent" pass; the
                // event becomes the new activityId while categoryId stays.
                if (bus.event is Int && (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))) {
                    activityId = bus.event
                    isRefresh = true
                    swipeRefreshLayout.isRefreshing = true
                    mViewModel.getDataList(activityId, categoryId,1)
                }
            }
        }

    }

    override fun lazyLoad() {
        arguments?.run {
            activityId = getInt("activityId")
            categoryId = getInt("categoryId")
        }
        isRefresh = true
        swipeRefreshLayout.isRefreshing = true
        mViewModel.getDataList(activityId, categoryId,1)
    }

    override fun startObserve() {
        mViewModel.run {
            mProduct.observe(this@FlashDealsFragment, Observer {
                dialog?.dismiss()
                productListAdapter.run {
                    if (isRefresh) {
                        swipeRefreshLayout.isRefreshing = false
                        setEnableLoadMore(true)
                        replaceData(it)
                    } else {
                        addData(it)
                    }
                    // A page shorter than 40 is treated as the last one and stops further
                    // load-more calls.
                    if (it.size < 40) loadMoreEnd(isRefresh) else loadMoreComplete()
                }
            })
            mMsg.observe(this@FlashDealsFragment, Observer {
                dialog?.dismiss()
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
            })
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_flash_deals

    override fun initImmersionBar() {
    }
}
