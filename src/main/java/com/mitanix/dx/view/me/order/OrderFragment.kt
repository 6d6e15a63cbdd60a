/*
 * Shows one status's orders as a paged list, turning each Order into a header row, one row per
 * product and a total row for OrderAdapter. lazyLoad reads status and branchStatus from the
 * arguments and asks the view model for page 1; results come back through the mOrders observer
 * into getOrderList. isRefresh must be set before each request, because getOrderList reads it to
 * decide whether to replace or append rows. The search box, the filter popup and pull to refresh
 * each reset some of orderNumber, startTime and endTime, which later load-more pages reuse.
 * Delete, confirm-receipt and message results arrive through other observers, which also dismiss
 * the shared dialog.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.model.Order
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.adapter.OrderAdapter
import com.mitanix.dx.view.adapter.OrderListItem
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.cart.PayActivity
import com.mitanix.dx.view.widget.pop.AfterSaleFilterPopup
import com.mitanix.dx.vm.OrderViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import kotlinx.coroutines.ExperimentalCoroutinesApi

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 订单列表，按状态筛选
 */
class OrderFragment : BaseVMFragment<OrderViewModel>() {

    /**
     * Filled by the filter popup and the search box and sent again with every load-more page and
     * event-driven reload.
     */
    var startTime = ""
    var endTime = ""
    var orderNumber = ""

    /**
     * Read from the fragment arguments in lazyLoad; status is also matched against event payloads
     * below.
     */
    var status = ""
    var branchStatus = ""
    /**
     * True makes getOrderList replace the adapter data and false makes it append, so every page 1
     * request sets true and load-more sets false.
     */
    var isRefresh = true
    private val orderAdapter by lazy {
        OrderAdapter()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_order

    override fun initImmersionBar() {
    }

    /**
     * Built on the first tap of the filter icon and reused for later taps.
     */
    private var filterPop: AfterSaleFilterPopup?=null

    /**
     * Tints the filter icon red when index is above 0, meaning a period was chosen, and grey
     * otherwise. The drawable is wrapped so the tint list can be applied to it. requireView makes
     * this valid only once the view exists.
     */
    private fun setColor(index: Int){
        context?.apply {
            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_filter_black_24dp)
            drawable?.let {
                val wrap: Drawable = DrawableCompat.wrap(it)
                DrawableCompat.setTintList(wrap,ContextCompat.getColorStateList(this@apply,
                    if (index > 0) R.color.Red_fd7878 else R.color.Grey))
                requireView().findViewById<AppCompatImageView>(R.id.iv_filter).setImageDrawable(wrap)
            }
        }
    }

    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun initView() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            isRefresh = true
            // Load-more is off while page 1 is fetched, so both requests can't run at once;
            // getOrderList turns it back on when isRefresh is true.
            orderAdapter.setEnableLoadMore(false)
            // Pull to refresh asks for page 1 with no search text and no dates, and setColor(0)
            // sets the filter icon back to grey to match. Load-more pages follow it.
            orderNumber = ""
            startTime = ""
            endTime = ""
            mViewModel.getOrderList(1, status, branchStatus, "",  "",  "")
            setColor(0)
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_filter).click {
            if(filterPop==null){
                filterPop= XPopup.Builder(context).popupPosition(PopupPosition.Right).hasStatusBarShadow(true)
                    .asCustom(AfterSaleFilterPopup(context!!)) as AfterSaleFilterPopup
            }
            filterPop?.show()
        }


        // Searching on the keyboard action reloads page 1 with the typed order number. Returning
        // false leaves the action unconsumed, so the default editor handling still runs.
        requireView().findViewById<EditText>(R.id.tv_search).setOnEditorActionListener { view, _, _ ->
            isRefresh = true
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            // The search text is kept, and the dates dropped, for the load-more pages.
            orderNumber = view.text.toString()
            startTime = ""
            endTime = ""
            mViewModel.getOrderList(1, status, branchStatus, orderNumber, "", "")
            false
        }

        orderAdapter.apply {
            bindToRecyclerView(requireView().findViewById(R.id.rv))

            // Works out the next page from the header rows already loaded, since each order has
            // exactly one HEAD row and pages hold 20 orders. For example, 40 headers give count 2,
            // so page 3 is requested. The 20 must match the page-size check in getOrderList.
            setOnLoadMoreListener({
                isRefresh = false
                val count =
                    orderAdapter.data.filter {
                        it.type == OrderListItem.HEAD
                    }.size / 20
                mViewModel.getOrderList(
                    count + 1,
                    status,
                    branchStatus,
                    orderNumber,
                    startTime,
                    endTime
                )
            }, requireView().findViewById(R.id.rv))


            // Only product rows react, opening DetailActivity for their productId; header and
            // total rows are ignored.
            setOnItemClickListener { _, _, i ->
                if (orderAdapter.data.isEmpty()) {
                    return@setOnItemClickListener
                }
                val item = orderAdapter.data[i]
                when (item.type) {
                    OrderListItem.PRODUCT -> {
                        activity?.startActivity<DetailActivity>("spu" to item.productId)
                    }
                }
            }

            setOnItemChildClickListener(onItemChildClickListener)
        }


        // 筛选弹窗选中的时间段
        receive<Int>("AfterSaleFilterPopupEvent", active = true) {
            // Only a resumed instance handles the popup's choice, so other instances of this
            // fragment that hear the event don't reload.
            if (!isResumed) {
                return@receive
            }
            setColor(it)

            // getPeriod turns the chosen index into a start and an end time string, used for this
            // request and for later pages. The search text is cleared.
            val list = CommonUtil.getPeriod(it)
            startTime = list[0]
            endTime = list[1]
            orderNumber = ""
            isRefresh = true
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            mViewModel.getOrderList(
                1,
                status,
                branchStatus,
                "",
                startTime, endTime
            )

        }


        // The event carries a status string, and only the fragment showing that status reloads
        // page 1, keeping its current filters.
        receive<String>("CancelOrderEvent", active = true) {
            if (status == it) {
                isRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                mViewModel.getOrderList(1, status, branchStatus, orderNumber, startTime, endTime)
            }
        }

        receive<String>("ReviewEvent", active = true) {
            if (status == it) {
                isRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                mViewModel.getOrderList(1, status, branchStatus, orderNumber, startTime, endTime)
            }
        }

        // Payment only changes orders in status "100", the same status that shows the pay button
        // below, so only that list reloads.
        receiveTag(true, "PayEvent") {
            if (status == "100") {
                isRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                mViewModel.getOrderList(1, status, branchStatus, orderNumber, startTime, endTime)
            }
        }


    }

    /**
     * Handles the buttons inside a row, choosing by view id; i is the adapter position of the
     * tapped row.
     */
    private val onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, i ->
        if (orderAdapter.data.isEmpty()) {
            return@OnItemChildClickListener
        }
        val item = orderAdapter.data[i]
        when (view.id) {

            R.id.tv_logistics -> {
                // An order in status 900 with branchStatus 1000 or 0 uses this button to open the
                // review screen. Any other order opens the logistics screen with the product's
                // tracking number.
                if(item.orderStatus == 900 && (item.branchStatus==1000||item.branchStatus==0)){
                    activity?.startActivity<OrderReviewActivity>(
                        "orderNumber" to item.orderNumber,
                        "img" to item.productImg,
                        "status" to status,
                        "skuId" to item.skuId.toString()
                    )
                }else{
                activity?.startActivity<LogisticsInfoActivity>("trackingNumber" to item.trackingNumber)
                }
            }

            // Status 1900 turns this button into a complaint entry; for any other status it opens
            // order cancellation.
            R.id.tv_cancel ->
                if (item.orderStatus == 1900) {
                    activity?.startActivity<ComplaintActivity>("orderNumber" to item.orderNumber)
                } else {
                    activity?.startActivity<CancelOrderActivity>(
                        "orderNumber" to item.orderNumber,
                        "status" to status
                    )
                }

            R.id.tv_status -> {
                activity?.startActivity<OrderDetailsActivity>(
                    "orderId" to item.orderId,
                    "createOn" to item.createOn,
                    "orderNum" to item.orderNumber
                )
            }

            // What the pay button does depends on orderStatus: 100 pays, 600 confirms receipt, and
            // 900, 1400 and 1900 delete. Any other status does nothing.
            R.id.tv_pay ->
                when (item.orderStatus) {
                    100 -> {
                        // Pays by master order number with allTotal, the summed grand total of the
                        // merged orders, rather than this order's own total.
                        activity?.startActivity<PayActivity>(
                            "currency" to item.currencyCode,
                            "currencyValue" to item.currencyValue,
                            "country" to item.countryCode,
                            "address" to item.address,
                            "total" to item.allTotal,
                            "orderNum" to item.orderMasterNumber
                        )
                    }

                    600 -> {
                        context?.apply {
                            MaterialDialog(this).apply {
                                title(R.string.hint)
                                message(R.string.order_receipt_hint)
                                positiveButton(R.string.sure) {
                                    // The mChangeOrderStatus and mMsg observers dismiss this dialog.
                                    dialog?.show()
                                    // Requests the move to status 900; the mChangeOrderStatus
                                    // observer then reloads page 1.
                                    mViewModel.confirmReceipt(
                                        item.orderNumber,
                                        "900",
                                        0,
                                        "Confirm receipt",
                                        CommonUtil.getHostIP()

                                    )
                                }
                                // Binds the dialog to the fragment's lifecycle, so the dialog is
                                // dismissed when the fragment is destroyed.
                                lifecycleOwner(this@OrderFragment)
                                show()
                            }
                        }
                    }

                    900, 1400, 1900 -> {
                        context?.apply {
                            MaterialDialog(this).apply {
                                title(R.string.hint)
                                message(R.string.order_delete_hint)
                                positiveButton(R.string.sure) {
                                    dialog?.show()
                                    // Passes the row position so the mDelOrder observer can find
                                    // which order's rows to remove.
                                    mViewModel.delOrder(item.orderNumber, i)
                                }
                                lifecycleOwner(this@OrderFragment)
                                show()
                            }
                        }
                    }
                }
        }
    }


    /**
     * Builds the rows in two passes over the same page of orders. The first pass sums grand totals
     * per master order number, and the second emits the rows. It then hands the rows to the
     * adapter and sets the load-more state.
     */
    private fun getOrderList(data: List<Order>?) {
        // 同一主订单号的金额合计
        val masterTotals = mutableListOf<OrderListItem>()
        data?.forEachIndexed { index, orderData ->
            val item = OrderListItem()
            item.orderMasterNumber = orderData.orderMasterNumber
            item.grandTotal = orderData.grandTotal
            // The index > 0 check keeps last() from running on the still-empty list for the first
            // order.
            if (index > 0 && orderData.orderMasterNumber == masterTotals.last().orderMasterNumber) {
                // Merges only adjacent orders that share a master number, summing their totals as
                // decimals. For example, "10.50" then "4.50" under the same master number leave one
                // entry with "15.00".
                item.grandTotal = (orderData.grandTotal.toBigDecimal() + masterTotals.last().grandTotal.toBigDecimal()).toString()
                // The previous entry is dropped, so each run of adjacent orders leaves one entry
                // holding the running sum.
                masterTotals.removeAt(masterTotals.lastIndex)

            }
            masterTotals.add(item)
        }

        // Each order becomes a HEAD row, then one PRODUCT row per item, then a TOTAL row. Every
        // row carries the orderNumber, which deletion relies on.
        val rows = mutableListOf<OrderListItem>()
        data?.forEach { order ->
            val item = OrderListItem()
            item.type = OrderListItem.HEAD
            item.orderId = order.orderId
            item.orderNumber = order.orderNumber
            item.createOn = order.createOn
            item.orderStatus = order.orderStatus
            rows.add(item)
            order.items.forEach { goods ->
                val goodsItem = OrderListItem()
                goodsItem.type = OrderListItem.PRODUCT
                goodsItem.orderNumber = order.orderNumber
                goodsItem.productId = goods.productId
                goodsItem.skuId = goods.skuId
                goodsItem.currencyValue = order.currencyValue
                goodsItem.productName = goods.productName
                goodsItem.productImg = goods.productImg
                goodsItem.productPrice = goods.productPrice
                goodsItem.productAttrDesc = goods.productAttrDesc
                goodsItem.shippingModel = goods.shippingModel
                goodsItem.productNum = goods.productNum
                goodsItem.trackingNumber = goods.trackingNumber
                goodsItem.orderStatus = order.orderStatus
                goodsItem.branchStatus = order.branchStatus
                goodsItem.orderId = order.orderId
                goodsItem.skuId = goods.skuId
                rows.add(goodsItem)
            }
            val footerItem = OrderListItem()
            footerItem.type = OrderListItem.TOTAL
            footerItem.orderNumber = order.orderNumber
            footerItem.orderMasterNumber = order.orderMasterNumber
            footerItem.discountTotal = order.discountTotal
            footerItem.goodsTotal = order.goodsTotal
            footerItem.shippingFee = order.shippingFee
            footerItem.goodsCount = order.goodsCount
            footerItem.orderStatus = order.orderStatus
            footerItem.branchStatus = order.branchStatus
            footerItem.grandTotal = order.grandTotal
            footerItem.countryCode = order.address.countryCode
            footerItem.currencyValue = order.currencyValue
            footerItem.currencyCode = order.currencyCode
            footerItem.address = order.address
            // find takes the first entry with this master number. If one master number appears in
            // two separate runs on the page, both footers show the first run's sum. Sums never
            // span pages.
            val masterTotal = masterTotals.find {
                it.orderMasterNumber == order.orderMasterNumber
            }
            footerItem.allTotal = masterTotal?.grandTotal ?: order.grandTotal
            rows.add(footerItem)
        }

        // A refresh replaces everything and turns load-more back on; a load-more page is appended.
        orderAdapter.apply {
            if (isRefresh) {
                replaceData(rows)
                this.setEnableLoadMore(true)
            } else {
                addData(rows)
            }

            // Counts only this page's orders. Fewer than 20 means no more pages; for example, 7
            // orders end the list. On a refresh, passing true to loadMoreEnd hides the end footer
            // when the first page is already short. A null list gives 0 rows and also ends
            // loading.
            val headers = mutableListOf<OrderListItem>()
            rows.forEach {
                if (it.type == OrderListItem.HEAD) {
                    headers.add(it)
                }
            }
            if (headers.size < 20) {
                loadMoreEnd(isRefresh)
            } else {
                loadMoreComplete()
            }
        }
    }


    override fun lazyLoad() {
        // With no arguments nothing loads and status stays empty.
        if(arguments!=null){
            status = arguments?.getString("status") ?: ""
            branchStatus = arguments?.getString("branchStatus") ?: ""

            // isRefresh starts as true, so this first result replaces the list.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            mViewModel.getOrderList(
                1,
                status,
                branchStatus,
                "",
                "",
                ""
            )
        }
    }


    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.run {
            mOrders.observe(this@OrderFragment) {
                // Any order result stops the pull-to-refresh spinner before the rows are rebuilt.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                getOrderList(it.order)
            }
            mDelOrder.observe(this@OrderFragment) {
                dialog?.dismiss()
                // The order number is read from the tapped row before removal, then every row with
                // that number is removed, which covers the header, product and total rows.
                val number = orderAdapter.data[it].orderNumber
                orderAdapter.data.removeAll { row -> row.orderNumber == number }
                orderAdapter.notifyDataSetChanged()
                // Tells other screens an order was deleted.
                sendTag("DelOrderEvent")
            }

            // After receipt is confirmed, page 1 reloads with the current filters, and other
            // screens are told through ConfirmOrderEvent.
            mChangeOrderStatus.observe(this@OrderFragment) {
                dialog?.dismiss()
                isRefresh = true
                // Reloads page 1 but keeps the search text and chosen time period, unlike pull to
                // refresh.
                mViewModel.getOrderList(1, status, branchStatus, orderNumber, startTime, endTime)
                sendTag("ConfirmOrderEvent")
            }

            // Messages from the view model close any open dialog, stop the spinner and are shown
            // as a toast.
            mMsg.observe(this@OrderFragment) {
                dialog?.dismiss()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                requireActivity().toast(it)
            }
        }
    }

}
