/*
 * Shows a paged list of after-sale records, 20 per page, and reloads it on pull-to-refresh,
 * order-number search, a choice in a right-side filter popup, or a submit event. Every request
 * goes through OrderViewModel.getRecordList, and the one mAfterSales observer uses the shared
 * isRefresh flag to decide whether a result replaces the list or is appended, so each trigger sets
 * isRefresh before it requests. orderNumber, startTime and endTime hold the current criteria, so
 * later pages and refreshes reuse them.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.widget.pop.AfterSaleFilterPopup
import com.mitanix.dx.vm.OrderViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import kotlinx.android.synthetic.main.fragment_after_sale.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity

/**
 * 售后列表
 */
class AfterSaleRecordFragment : BaseVMFragment<OrderViewModel>() {

    private var filterPop: AfterSaleFilterPopup? = null
    private val afterSaleAdapter by lazy {
        AfterSaleRecordAdapter()
    }
    /**
     * True when the next result is page 1 and must replace the list. False while a load-more page
     * is pending.
     */
    private var isRefresh: Boolean = true
    /**
     * Empty start and end times mean no date range is applied. Both are set together from the
     * filter choice.
     */
    private var startTime: String = ""
    private var endTime: String = ""
    private var orderNumber: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_after_sale
    }

    override fun initImmersionBar() {}
    /**
     * Tints the filter icon red when selectCount is above zero and grey otherwise. It calls
     * requireView, so it needs the view to exist.
     */
    private fun setColor(selectCount: Int) {
        context?.let {
            val colorStateList =
                ContextCompat.getColorStateList(
                    it,
                    if (selectCount > 0) R.color.Red_fd7878 else R.color.Grey
                )
            ContextCompat.getDrawable(it, R.drawable.ic_filter_black_24dp)?.let { drawable ->
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTintList(wrappedDrawable, colorStateList)
                requireView().findViewById<AppCompatImageView>(R.id.iv_filter)
                    .setImageDrawable(wrappedDrawable)
            }
        }
    }

    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun initView() {
        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            // Load-more stays off while page 1 is reloading and is turned back on once the
            // replacement data arrives. The search text and the chosen range still apply.
            afterSaleAdapter.setEnableLoadMore(false)
            mViewModel.getRecordList(1, orderNumber = orderNumber, startTime = startTime, endTime = endTime)
        }
        with(afterSaleAdapter) {
            bindToRecyclerView(rv)
            setOnLoadMoreListener(
                {
                    isRefresh = false
                    // The next page number comes from the rows already loaded: with 40 rows, 40 /
                    // 20 + 1 asks for page 3. This holds only while every earlier page had exactly
                    // 20 rows.
                    mViewModel.getRecordList(
                        data.size / 20 + 1,
                        orderNumber,
                        startTime = startTime,
                        endTime = endTime
                    )
                }, rv
            )
            // Opens the detail screen and passes the tapped row's fields as extras.
            setOnItemClickListener { _, _, position ->
                val item = data[position]
                activity?.startActivity<AfterSaleDetailActivity>(
                    // 类型
                    "typeStr" to item.typeStr,
                    // 状态
                    "statusStr" to item.statusStr,
                    "addTime" to item.addTime,
                    "currencyValue" to item.currencyValue,
                    "orderId" to item.orderId,
                    "afterSaleId" to item.afterSaleId
                )
            }
        }
        iv_filter.click {
            // The popup is built on the first tap, and the same instance is shown on later taps.
            if (filterPop == null) {
                filterPop = XPopup.Builder(context)
                    .popupPosition(PopupPosition.Right)
                    .hasStatusBarShadow(true)
                    .asCustom(AfterSaleFilterPopup(context!!)) as AfterSaleFilterPopup
            }
            filterPop?.show()
        }
        tv_search.setTextChangeListener {
            isRefresh = true
            dialog?.show()
            // The search text is kept, and the range dropped, for the later pages.
            orderNumber = it
            startTime = ""
            endTime = ""
            mViewModel.getRecordList(1, it, "", "")
        }

        val filterTags = arrayOf("AfterSaleFilterPopupEvent")
        // The subscription loop below is cancelled when the fragment reaches ON_DESTROY.
        val filterScope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        filterScope.launch {
            for (bus in channel.openSubscription()) {
                val event = bus.event
                // Only Int events tagged AfterSaleFilterPopupEvent get through. Because filterTags
                // is not empty, the blank-tag branch never matches.
                if (event is Int && (filterTags.isEmpty() && bus.tag.isBlank() || bus.tag in filterTags)) {
                    // Deliver through LiveData so the event is handled while the fragment is active
                    val liveData = MutableLiveData<Int>()
                    liveData.observe(this@AfterSaleRecordFragment, Observer { index ->
                        filterScope.launch {
                            // A filter choice that arrives while the fragment is not resumed is
                            // dropped, and the icon and range stay unchanged.
                            if (!isResumed) return@launch
                            setColor(index)
                            // The chosen index becomes a start and end time. The order number is
                            // then cleared, so the filter replaces any search.
                            CommonUtil.getPeriod(index).run {
                                startTime = get(0)
                                endTime = get(1)
                            }
                            orderNumber = ""
                            isRefresh = true
                            dialog?.show()
                            mViewModel.getRecordList(
                                1, "",
                                startTime = startTime, endTime = endTime
                            )
                        }
                    })
                    liveData.value = event
                }
            }
        }
        // After a submission, page 1 is reloaded with the current search and range, but only if
        // the fragment is resumed.
        receiveTag(true, "AfterSaleSubmitEvent") {
            if (!isResumed) return@receiveTag
            isRefresh = true
            mViewModel.getRecordList(1, orderNumber, startTime, endTime)
        }
    }

    override fun lazyLoad() {
        // The first load asks for page 1 with no criteria. isRefresh starts out true, so the
        // result replaces the list.
        swipeRefreshLayout.isRefreshing = true
        mViewModel.getRecordList(1, "", "", "")
    }

    override fun startObserve() {
        mViewModel.run {
            mAfterSales.observe(this@AfterSaleRecordFragment, Observer {
                dialog?.dismiss()
                swipeRefreshLayout.isRefreshing = false
                with(afterSaleAdapter) {
                    // A refresh replaces the rows and turns load-more back on.
                    if (isRefresh) {
                        replaceData(it)
                        setEnableLoadMore(true)
                    } else addData(it)
                    // A page with fewer than 20 rows is treated as the last one and stops
                    // load-more. A page of 5 rows ends paging, while a page of 20 allows another
                    // request.
                    if (it.size < 20) loadMoreEnd(isRefresh) else loadMoreComplete()
                }
            })
            // On error the dialog and spinner are cleared and the list keeps its current rows.
            mMsg.observe(this@AfterSaleRecordFragment, Observer {
                dialog?.dismiss()
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
            })
        }
    }

}
