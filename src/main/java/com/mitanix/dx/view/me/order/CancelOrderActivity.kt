/*
 * Lets the user cancel an order by choosing a reason from a popup and typing an explanation, then
 * asks OrderViewModel to cancel it. initData reads the order number and status from the extras,
 * shows the loading dialog and fetches order config; the reasons arrive through mReason, fill
 * reasons and open the popup. A choice comes back over the shared channel as SelectPopupEvent and
 * sets index, which submit uses to pick the reason code. On success the status is sent as
 * "CancelOrderEvent" and the activity closes; any message dismisses the dialog and shows a toast.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Reason
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.widget.pop.ReasonPopup
import com.mitanix.dx.view.widget.pop.SelectPopupEvent
import com.mitanix.dx.vm.OrderViewModel
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.ExperimentalCoroutinesApi

class CancelOrderActivity : BaseVMActivity<OrderViewModel>() {

    /**
     * Built lazily on first use and reused, so the labels are set only once, when the popup is
     * first created.
     */
    private var reasonPop: ReasonPopup? = null
    /**
     * Popup labels are mapped from this list in order, so a popup position maps to the same index
     * here.
     */
    private var reasons = mutableListOf<Reason>()
    private var orderNumber = ""
    private var status = ""
    /**
     * Stays -1 until a reason is picked, and submit refuses to proceed while it is -1.
     */
    private var index = -1

    private fun reasonPop() {
        if (reasonPop == null) {
            reasonPop = XPopup.Builder(this)
                .asCustom(ReasonPopup(this)) as ReasonPopup
            reasonPop?.setData(reasons.map { reason -> reason.enName })
        }
        reasonPop?.show()
    }

    override fun getLayoutId(): Int = R.layout.activity_cancel_order

    override fun initData() {
        // Nothing is fetched when the activity starts without extras.
        intent.extras?.apply {
            orderNumber = getString("orderNumber") ?: ""
            status = getString("status") ?: ""
            dialog.show()
            mViewModel.getOrderConfig()
        }
    }

    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, getString(R.string.cancel_order))

        findViewById<TextView>(R.id.tv_service_msg).click { reasonPop() }

        // Keeps the parent from stealing the gesture while the finger is down, so the text box can
        // scroll its own content, and gives control back on ACTION_UP.
        findViewById<EditText>(R.id.et_reason).setOnTouchListener { v, event ->

            if (v.id == R.id.et_reason) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }

            // Returning false lets the EditText still handle the touch normally.
            return@setOnTouchListener false
        }

        findViewById<EditText>(R.id.et_reason).setTextChangeListener {
            // Shows the current length against 500, e.g. typing "abc" shows "3/500".
            findViewById<TextView>(R.id.tv_size).text = "${it.length}/500"
        }

        findViewById<TextView>(R.id.tv_submit).click {
            when {
                index == -1 -> {
                    Toast.makeText(this@CancelOrderActivity, R.string.please_select_reason, Toast.LENGTH_SHORT).show()
                }

                // Text made only of spaces counts as empty because it is trimmed first.
                findViewById<EditText>(R.id.et_reason).text.toString().trim().isEmpty() -> {
                    Toast.makeText(this@CancelOrderActivity, R.string.must_input_reason, Toast.LENGTH_SHORT).show()
                }

                else -> {
                    dialog.show()
                    mViewModel.cancelOrder(
                        orderNumber,
                        "1400",
                        reasons[index].code,
                        findViewById<EditText>(R.id.et_reason).text.toString().trim(),
                        CommonUtil.getHostIP()
                    )
                }
            }
        }

        // Listen on the bus for untagged reason selections until the activity is destroyed
        ChannelScope(this, Lifecycle.Event.ON_DESTROY).launch {
            for (bus in channel.openSubscription()) {
                val event = bus.event
                // Only events with a blank tag are taken, so selections from tagged popups
                // elsewhere are ignored.
                if (event is SelectPopupEvent && bus.tag.isBlank()) {
                    findViewById<TextView>(R.id.tv_service_msg).text = event.text
                    index = event.pos
                }
            }
        }
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.apply {
            mReason.observe(this@CancelOrderActivity, Observer {
                dialog.dismiss()
                // Fills the list before the popup is built, so its labels come from the fetched
                // reasons.
                reasons.addAll(it)
                reasonPop()
            })

            mChangeOrderStatus.observe(this@CancelOrderActivity, Observer {
                dialog.dismiss()
                // Broadcasts the order status with this event name before closing.
                status.send("CancelOrderEvent")
                finish()
            })

            mMsg.observe(this@CancelOrderActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@CancelOrderActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }
}
