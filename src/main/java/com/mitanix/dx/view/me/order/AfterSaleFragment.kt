/*
 * Shows a paged list of orders for after-sale requests, with each order flattened into a store
 * header row followed by one row per product. Requests go through OrderViewModel.getAfterSaleList
 * with a page, order number and time range. Results return through mOrders and are converted by
 * getAfterSaleList, while mMsg shows errors as a toast. Refresh, search, the filter event and the
 * submit event restart at page 1, and load-more appends the next page using the filters kept in
 * the fields. isRefresh is set before each request and decides whether the response replaces the
 * adapter's data or extends it.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.model.Order
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.adapter.OrderListItem
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.widget.pop.AfterSaleFilterPopup
import com.mitanix.dx.vm.OrderViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import kotlinx.android.synthetic.main.fragment_after_sale.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity

class AfterSaleFragment : BaseVMFragment<OrderViewModel>() {

    /**
     * Built on the first filter icon tap and reused for every later tap.
     */
    private var filterPop: AfterSaleFilterPopup? = null
    private val afterSaleAdapter by lazy { AfterSaleAdapter() }
    /**
     * Must be set before each request, because the response handler reads it to choose between
     * replacing the list and appending to it.
     */
    var isRefresh = true
    /**
     * These three hold the active filter, so load-more and the submit-event reload request the
     * same results. Empty means no filter.
     */
    var startTime = ""
    var endTime = ""
    var orderNumber = ""

    private fun getAfterSaleList(data: List<Order>?) {
        val adapter = afterSaleAdapter
        val allData = mutableListOf<OrderListItem>()
        val allOrdersTable = mutableListOf<OrderListItem>()
        if (data != null) {
            for ((i, orderData) in data.withIndex()) {
                val order = OrderListItem()
                order.orderMasterNumber = orderData.orderMasterNumber
                order.grandTotal = orderData.grandTotal
                if (i > 0 && orderData.orderMasterNumber == allOrdersTable.last().orderMasterNumber) {
                    order.grandTotal =
                        (orderData.grandTotal.toFloat() + allOrdersTable.last().grandTotal.toFloat()).toString()
                    allOrdersTable.removeAt(allOrdersTable.lastIndex)
                }
                allOrdersTable.add(order)
            }
        }

        // Each order becomes one HEAD row, then one PRODUCT row per item. For example, orders with
        // 3 and 1 items give 6 rows. Order-level fields are copied into every product row so the
        // click handlers can work from that single row.
        if (data != null) {
            for (item in data) {
                val storeTitle = OrderListItem()
                storeTitle.type = OrderListItem.HEAD
                storeTitle.storeName = item.storeName
                allData.add(storeTitle)
                for (orderItem in item.items) {
                    val order = OrderListItem()
                    order.type = OrderListItem.PRODUCT
                    order.orderNumber = item.orderNumber
                    order.currencyValue = item.currencyValue
                    order.storeName = item.storeName
                    order.storeId = item.storeId
                    order.orderId = item.orderId
                    order.paymentId = item.paymentId
                    order.address = item.address
                    order.orderItem = orderItem
                    order.productId = orderItem.productId
                    order.skuId = orderItem.skuId
                    order.productName = orderItem.productName
                    order.productImg = orderItem.productImg
                    order.productPrice = orderItem.productPrice
                    order.productAttrDesc = orderItem.productAttrDesc
                    order.productNum = orderItem.productNum
                    allData.add(order)
                }
            }
        }

        // A refresh replaces the data and turns load-more back on, since the refresh listener
        // turns it off while reloading.
        if (isRefresh) {
            adapter.replaceData(allData)
            adapter.setEnableLoadMore(true)
        } else {
            adapter.addData(allData)
        }

        val allType1 = mutableListOf<OrderListItem>()
        for (item in allData) {
            if (item.type == OrderListItem.HEAD) {
                allType1.add(item)
            }
        }
        // Only the HEAD rows of this response are counted, one per order. A page with fewer than
        // 20 orders ends paging: 12 orders calls loadMoreEnd, while 20 calls loadMoreComplete so
        // the next page can be requested. A null response produces no rows and also ends paging.
        if (allType1.size < 20) {
            adapter.loadMoreEnd(isRefresh)
        } else {
            adapter.loadMoreComplete()
        }
    }

    /**
     * Tints the filter icon red for any filter index above 0 and grey for 0. Refresh passes 0 to
     * show that the filter was cleared.
     */
    private fun setColor(index: Int) {
        context?.let { ctx ->
            val drawable =
                ContextCompat.getDrawable(ctx, R.drawable.ic_filter_black_24dp)
            if (drawable != null) {
                val wrapped = DrawableCompat.wrap(drawable)
                DrawableCompat.setTintList(
                    wrapped,
                    ContextCompat.getColorStateList(
                        ctx,
                        if (index > 0) R.color.Red_fd7878 else R.color.Grey
                    )
                )
                iv_filter.setImageDrawable(wrapped)
            }
        }

    }

    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun initView() {
        // Pull-to-refresh clears every filter and disables load-more until page 1 arrives, so an
        // append cannot overlap the reload.
        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            afterSaleAdapter.setEnableLoadMore(false)
            orderNumber = ""
            startTime = ""
            endTime = ""
            mViewModel.getAfterSaleList(1, "", "", "")
            setColor(0)
        }
        val adapter = afterSaleAdapter
        adapter.bindToRecyclerView(rv)
        adapter.setOnLoadMoreListener({
            isRefresh = false
            // The next page is the count of orders (store header rows) divided by 20, plus one.
            // With 45 orders this requests page 3.
            val page = adapter.data.count { it.type == OrderListItem.HEAD } / 20
            mViewModel.getAfterSaleList(page + 1, orderNumber, startTime, endTime)
        }, rv)
        adapter.setOnItemClickListener { _, _, position ->
            val item: OrderListItem = adapter.data[position]
            // Only product rows open the detail screen. Header rows ignore taps.
            if (item.type == OrderListItem.PRODUCT) {
                activity?.startActivity<DetailActivity>("spu" to item.productId)
            }
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            if (adapter.data.isEmpty()) {
                return@setOnItemChildClickListener
            }
            val item: OrderListItem = adapter.data[position]

            // paymentId and storeId are passed as strings. All other fields are taken as-is from
            // the tapped row.
            activity?.startActivity<SelectAfterSaleActivity>(
                "currencyValue" to item.currencyValue,
                "orderNumber" to item.orderNumber,
                "paymentId" to item.paymentId.toString(),
                "storeId" to item.storeId.toString(),
                "storeName" to item.storeName,
                "address" to item.address,
                "orderItem" to item.orderItem
            )
        }
        iv_filter.click {
            if (filterPop == null) {
                filterPop = XPopup.Builder(context)
                    .popupPosition(PopupPosition.Right)
                    .hasStatusBarShadow(true)
                    .asCustom(AfterSaleFilterPopup(context!!)) as AfterSaleFilterPopup
            }
            filterPop?.show()
        }
        tv_search.setOnEditorActionListener { view, actionId, event ->
            isRefresh = true
            dialog?.show()
            // A search restarts at page 1 with no time range, kept for the load-more pages.
            // Returning false lets the default editor action run too.
            orderNumber = view.text.toString()
            startTime = ""
            endTime = ""
            mViewModel.getAfterSaleList(1, orderNumber, "", "")
            false
        }
        // The popup sends a filter index, and CommonUtil.getPeriod turns it into a start time at
        // index 0 and an end time at index 1. The order-number search is cleared because the two
        // filters are not combined. Events that arrive while the fragment is not resumed are
        // dropped.
        receive<Int>(true, "AfterSaleFilterPopupEvent") {
            if (!isResumed) return@receive
            setColor(it)
            val time = CommonUtil.getPeriod(it)
            startTime = time[0]
            endTime = time[1]
            orderNumber = ""
            isRefresh = true
            dialog?.show()
            mViewModel.getAfterSaleList(1, "", startTime, endTime)
        }
        // After a submission, page 1 is reloaded with the current filters kept, so the list
        // matches what the user was viewing.
        receiveTag(true, arrayOf("AfterSaleSubmitEvent")) {
            if (!isResumed) return@receiveTag
            isRefresh = true
            mViewModel.getAfterSaleList(1, orderNumber, startTime, endTime)
        }
    }

    /**
     * The first load shows the refresh spinner and requests page 1 with no filters.
     */
    override fun lazyLoad() {
        swipeRefreshLayout.isRefreshing = true
        mViewModel.getAfterSaleList(1, "", "", "")
    }

    /**
     * Both the success and error paths dismiss the dialog and stop the spinner, so neither stays
     * visible after a failed request.
     */
    override fun startObserve() {
        mViewModel.mOrders.observe(this, Observer {
            dialog?.dismiss()
            swipeRefreshLayout.isRefreshing = false
            getAfterSaleList(it.order)
        })
        mViewModel.mMsg.observe(this, Observer {
            dialog?.dismiss()
            swipeRefreshLayout.isRefreshing = false
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })
    }

    override fun getLayoutResId() = R.layout.fragment_after_sale

    override fun initImmersionBar() {
        //do nothing
    }
}
