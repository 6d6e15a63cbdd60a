/*
 * Shows a paged list of complaints that can be filtered by reason and by status, fetching pages
 * through OrderViewModel and rendering them with ComplaintAdapter. initData asks for page 1 with
 * both filters at 0, and the first result fills the reason and status lists that the two popups
 * are given. Selections arrive over the shared event channel, update the matching index and start
 * a fresh page-1 request. Swipe-to-refresh and load-more reuse the same two indexes, and isRefresh
 * tells the observer whether to replace the rows or append them.
 */
package com.mitanix.dx.view.me.order

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Reason
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.view.widget.pop.SelectPopup
import com.mitanix.dx.view.widget.pop.SelectPopupEvent
import com.mitanix.dx.vm.OrderViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback

import kotlinx.android.synthetic.main.activity_complaint_list.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ComplaintListActivity : BaseVMActivity<OrderViewModel>() {

    /**
     * Reason filter sent with every request, taken from the pos of a selection event; 0 is the
     * "All" entry.
     */
    private var reasonIndex = 0

    private var statusIndex = 0

    private var reasonPop: SelectPopup? = null

    private var statusPop: SelectPopup? = null

    private var reasons = mutableListOf<Reason>()

    private var status = mutableListOf<String>()

    /**
     * Set just before each request: true makes the next result replace the rows, false appends it.
     */
    private var isRefresh = true

    private fun reasonPop() {
        // Built once and reused, so its entries are set only here, from whatever reasons holds
        // when it is first opened.
        if (reasonPop == null) {
            reasonPop = XPopup.Builder(this)
                .atView(ll_filter)
                .setPopupCallback(object : SimpleCallback() {
                    // While open, the reason tab turns orange with an up arrow, and onDismiss
                    // restores the black down arrow.
                    override fun onShow() {
                        tv_s1.setTextColor(ContextCompat.getColor(this@ComplaintListActivity, R.color.Orange))
                        iv_s1.setImageResource(R.drawable.ic_arrow_drop_up_orange_24dp)
                    }

                    override fun onDismiss() {
                        tv_s1.setTextColor(ContextCompat.getColor(this@ComplaintListActivity, R.color.Black))
                        iv_s1.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                    }
                })
                .asCustom(SelectPopup(this)) as SelectPopup
            reasonPop?.setData(reasons.map { it.enName })
        }
        reasonPop?.show()
    }

    private fun statusPop() {
        // Same pattern as reasonPop, for the status tab and the status list.
        if (statusPop == null) {
            statusPop = XPopup.Builder(this)
                .atView(ll_filter)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onShow() {
                        tv_s2.setTextColor(ContextCompat.getColor(this@ComplaintListActivity, R.color.Orange))
                        iv_s2.setImageResource(R.drawable.ic_arrow_drop_up_orange_24dp)
                    }

                    override fun onDismiss() {
                        tv_s2.setTextColor(ContextCompat.getColor(this@ComplaintListActivity, R.color.Black))
                        iv_s2.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                    }
                })
                .asCustom(SelectPopup(this)) as SelectPopup
            statusPop?.setData(status)
        }
        statusPop?.show()
    }

    private val complaintAdapter: ComplaintAdapter by lazy {
        ComplaintAdapter(arrayListOf())
    }

    override fun startObserve() {
        mViewModel.mComplaintList.observe(this, Observer {
            dialog.dismiss()
            swipeRefreshLayout.isRefreshing = false
            // The filter lists are filled only from the first result, so later pages and refreshes
            // never add duplicate entries.
            if (reasons.isEmpty()) {
                reasons.addAll(it.reasons)
                // "All" goes at index 0, so reason position 0 matches the 0 passed by the initial
                // request.
                reasons.add(0, Reason(0, getString(R.string.all), getString(R.string.all)))
                status.addAll(it.status)
            }
            complaintAdapter.apply {
                if (isRefresh) {
                    replaceData(it.items)
                    setEnableLoadMore(true)
                } else {
                    addData(it.items)
                }
                // A page holds 20 rows, so a shorter page is the last one. With 45 complaints the
                // pages hold 20, 20 and 5, and the third ends loading.
                if (it.items.size < 20) {
                    loadMoreEnd(isRefresh)
                } else loadMoreComplete()
            }
        })
        // Failures clear both the dialog and the refresh spinner, just as a successful result
        // does.
        mViewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            swipeRefreshLayout.isRefreshing = false
            toast(it)
        })
    }

    override fun getLayoutId() = R.layout.activity_complaint_list

    @ExperimentalCoroutinesApi
    override fun initView() {
        toolbar.setupToolbar(true, getString(R.string.complaint))
        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            // Load-more stays off while a refresh is pending, and the refresh branch below turns
            // it back on. The chosen reason and status still apply.
            complaintAdapter.setEnableLoadMore(false)
            mViewModel.getComplaintList(1, reasonIndex, statusIndex)
        }
        complaintAdapter.bindToRecyclerView(rv)
        complaintAdapter.setOnLoadMoreListener({
            isRefresh = false
            // The next page number is derived from the rows already loaded: 40 rows give 40 / 20 +
            // 1 = 3.
            mViewModel.getComplaintList(complaintAdapter.data.size / 20 + 1, reasonIndex, statusIndex)
        }, rv)
        complaintAdapter.setOnItemClickListener { _, _, pos ->
            startActivity<ComplaintDetailActivity>("complaint" to complaintAdapter.data[pos])
        }
        tv_s1.click {
            reasonPop()
        }
        tv_s2.click {
            statusPop()
        }
        // Untagged filter selections from the bus, until the activity is destroyed
        val scope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        scope.launch {
            for (bus in channel.openSubscription()) {
                val event = bus.event
                // Only events with a blank tag are handled. Text found in the status list counts
                // as a status choice, and any other text counts as a reason.
                if (event is SelectPopupEvent && bus.tag.isBlank()) {
                    if (status.contains(event.text)) {
                        statusIndex = event.pos
                        tv_s2.text = event.text
                    } else {
                        reasonIndex = event.pos
                        tv_s1.text = event.text
                    }
                    isRefresh = true
                    dialog.show()
                    // Restarts at page 1 with both current indexes, so changing one filter keeps
                    // the other.
                    mViewModel.getComplaintList(1, reasonIndex, statusIndex)
                }
            }
        }
    }

    override fun initData() {
        swipeRefreshLayout.isRefreshing = true
        // First load uses page 1 with both filters at 0, before any filter list exists.
        mViewModel.getComplaintList(1, 0, 0)
    }
}
