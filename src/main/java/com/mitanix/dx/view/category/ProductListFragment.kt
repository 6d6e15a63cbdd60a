/*
 * Shows a paged, sortable product list in a fragment. Depending on the type argument, it loads
 * category, MVP, top-seller or search results. lazyLoad reads the arguments and requests page 1.
 * initView wires pull-to-refresh, load-more, item clicks and a subscription to sort events.
 * startObserve applies view-model results or errors to the adapter. The isRefresh field is shared
 * state: it is set before each request and tells the product observer whether to replace or append
 * the returned page of up to 40 items.
 */
package com.mitanix.dx.view.category

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.pageFailed
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.vm.ProductViewModel
import kotlinx.android.synthetic.main.fragment_product_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.toast

class ProductListFragment : BaseVMFragment<ProductViewModel>() {
    companion object {
        /**
         * The id, type and word travel in the arguments bundle, and lazyLoad reads them back.
         */
        fun getInstance(id: Int, type: Int, word: String): ProductListFragment {
            val fragment = ProductListFragment()
            val bundle = Bundle()
            bundle.putInt("id", id)
            bundle.putInt("type", type)
            bundle.putString("word", word)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var categoryId = 0
    private var type = 0
    /**
     * True when the next result should replace the list (first load, refresh or sort change),
     * false when load-more should append it.
     */
    internal var isRefresh = true
    /**
     * sortKey and sortValue feed the category, MVP and top-seller requests, and the defaults match
     * sort option 1.
     */
    private var sortKey = "salesCounts"
    private var sortValue = "true"
    private var word = ""

    /**
     * Search takes four flags instead of sortKey; the sort block resets all of them to "false" and
     * sets only the chosen one to "true".
     */
    private var sale = "true"
    private var price = "false"
    private var review = "false"
    private var time = "false"
    private val productListAdapter by lazy {
        ProductListAdapter()
    }

    internal fun getData(page: Int) {
        // Types other than 0, 3, 4 and 5 issue no request at all.
        when (type) {
            0 -> {
                //Category
                viewModel.getCategoryPageList(categoryId, page, sortKey, sortValue)
            }
            3 -> {
                //MVP
                viewModel.getMvpList(categoryId, page, sortKey, sortValue)
            }
            4 -> {
                //Top seller
                viewModel.getTopSellerList(categoryId, page, sortKey, sortValue)
            }
            5 -> {
                //Search
                viewModel.searchProduct(page, word, sale, price, review, time)
            }
        }
    }

    @ExperimentalCoroutinesApi
    override fun initView() {
        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            // Load-more is turned off during a refresh so it cannot set isRefresh to false before
            // the refresh result arrives; the product observer turns it back on.
            productListAdapter.setEnableLoadMore(false)
            getData(1)
        }
        productListAdapter.bindToRecyclerView(rv)
        productListAdapter.setOnLoadMoreListener({
            isRefresh = false
            // The next page is derived from the items held: with 80 items, 80 / 40 = 2, so page 3
            // is requested. This relies on every earlier page having been full.
            val page = productListAdapter.data.size / 40
            getData(page + 1)
        }, rv)
        productListAdapter.setOnItemClickListener { _, _, position ->
            val product = productListAdapter.data[position]
            activity?.startActivity<DetailActivity>(
                "spu" to product.id
            )
        }

        val tags = arrayOf("SortEvent")
        // Sort options 1 to 4 each pick a key and one search flag; any other value clears all
        // search flags, keeps the previous sortKey and still reloads page 1.
        val sortBlock: suspend CoroutineScope.(Int) -> Unit = {
            sale = "false"
            price = "false"
            review = "false"
            time = "false"
            when (it) {
                1 -> {
                    sortKey = "salesCounts"
                    sortValue = "true"
                    sale = sortValue
                }
                2 -> {
                    sortKey = "addTimeSort"
                    sortValue = "true"
                    time = sortValue
                }
                3 -> {
                    sortKey = "priceSort"
                    sortValue = "true"
                    price = sortValue
                }
                4 -> {
                    sortKey = "reviewCount"
                    sortValue = "true"
                    review = sortValue
                }
            }
            isRefresh = true
            dialog?.show()
            getData(1)
        }
        val scope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        scope.launch {
            for (bus in channel.openSubscription()) {
                // Because tags is not empty, only Int events tagged "SortEvent" pass this check.
                if (bus.event is Int && (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))) {
                    // Deliver through LiveData so the block only runs while the fragment is active
                    val data = MutableLiveData<Any?>()
                    data.observe(this@ProductListFragment, Observer { event ->
                        scope.launch { sortBlock(event as Int) }
                    })
                    data.value = bus.event
                }
            }
        }
    }

    /**
     * Each call resets to page 1 using the arguments from getInstance, and a missing word becomes
     * an empty string.
     */
    override fun lazyLoad() {
        arguments?.let {
            type = it.getInt("type")
            categoryId = it.getInt("id")
            word = it.getString("word") ?: ""
        }
        isRefresh = true
        dialog?.show()
        getData(1)
    }

    override fun startObserve() {
        viewModel.mProduct.observe(this, Observer {
            dialog?.dismiss()
            swipeRefreshLayout.isRefreshing = false
            productListAdapter.apply {
                if (isRefresh) {
                    replaceData(it)
                    setEnableLoadMore(true)
                } else {
                    addData(it)
                }
                when {
                    // A short page ends paging, for example 25 items returned for page 2, while a
                    // full page of 40 lets load-more fire again.
                    it.size < 40 -> {
                        loadMoreEnd(isRefresh)
                    }
                    else -> {
                        loadMoreComplete()
                    }
                }
            }
        })
        viewModel.mMsg.observe(this, Observer {
            dialog?.dismiss()
            // isRefreshing is read before it is cleared, so pageFailed learns whether the failed
            // request came from pull-to-refresh.
            productListAdapter.pageFailed(swipeRefreshLayout.isRefreshing)
            swipeRefreshLayout.isRefreshing = false
            toast(it)
        })
    }

    override fun getLayoutResId(): Int = R.layout.fragment_product_list

    override fun initImmersionBar() {

    }
}
