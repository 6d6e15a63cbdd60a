/*
 * Collects payment for an order. It reads the order details from the launching intent and asks the
 * view model for the available payment methods and a payment token, then lists the methods in a
 * PaymentAdapter. Picking an entry stores its pay, channel and bank values. Tapping pay either
 * fetches saved credit cards or submits a payment string built by PayUtil, and a CreditCard event
 * arriving on the channel also triggers a submission. A returned URL opens PayWebActivity and
 * closes this screen; the shared dialog is shown before each request and dismissed by the
 * observers.
 */
package com.mitanix.dx.view.cart

import android.annotation.SuppressLint
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.PayType
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.PayUtil
import com.mitanix.dx.view.me.AddCreditCardActivity
import com.mitanix.dx.view.widget.pop.CreditCardPopup
import com.mitanix.dx.view.widget.pop.OnPaymentSelectListener
import com.mitanix.dx.view.widget.pop.PaymentAdapter
import com.mitanix.dx.vm.PayViewModel
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_pay.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

import org.jetbrains.anko.startActivity

class PayActivity : BaseVMActivity<PayViewModel>() {

    private var address: Address? = null

    /**
     * These three fields hold the current selection written by the adapter listener; an empty
     * channelName means nothing is chosen, and the pay button refuses to proceed.
     */
    private var channelName = ""
    private var payName = ""
    private var bankOrBic = ""
    private var orderNum = ""
    private var country = ""
    private var currency = ""
    private var totalAmount = ""
    /**
     * Starts from the intent extra and is overwritten when mPayToken delivers a value.
     */
    private var token = ""

    private val payWayAdapter: PaymentAdapter by lazy { PaymentAdapter() }
    /**
     * Both are -1 until the first selection; they let the listener find and redraw the previously
     * chosen row.
     */
    private var selectItemPos = -1
    private var selectItemChildPos = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun initData() {
        address = intent.getParcelableExtra("address")
        currency = intent.getStringExtra("currency") ?: ""
        country = intent.getStringExtra("country") ?: ""
        totalAmount = intent.getStringExtra("total") ?: ""
        token = intent.getStringExtra("token") ?: ""
        orderNum = intent.getStringExtra("orderNum") ?: ""

        // One dialog covers both requests, and whichever observer fires first dismisses it.
        dialog.show()
        mViewModel.getPayType(currency, country, orderNum)
        mViewModel.getPayToken(orderNum)

    }

    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.pay))
        payWayAdapter.apply {
            bindToRecyclerView(recyclerView)
            onPaymentSelectListener = object : OnPaymentSelectListener {
                override fun onPaymentSelect(
                    payName: String,
                    channelName: String,
                    bankOrBic: String,
                    position: Int,
                    childPosition: Int
                ) {
                    this@PayActivity.channelName = channelName
                    this@PayActivity.payName = payName
                    this@PayActivity.bankOrBic = bankOrBic

                    // Moving to another row clears that row's select value and redraws it; staying
                    // on the same row with a different child only redraws it. For example,
                    // choosing child 2 of row 3 after child 0 of row 1 clears row 1.
                    if (this@PayActivity.selectItemPos != -1) {
                        if (selectItemPos != position) {
                            data[selectItemPos].select = ""
                            notifyItemChanged(selectItemPos)
                        } else {
                            if (selectItemChildPos != childPosition) {
                                notifyItemChanged(selectItemPos)
                            }
                        }
                    }
                    selectItemPos = position
                    selectItemChildPos = childPosition
                }
            }
        }

        tv_pay.click {
            if (channelName.isEmpty()) {
                Toast.makeText(this@PayActivity, R.string.choose_pay_hint, Toast.LENGTH_SHORT)
                    .show()
                return@click
            }
            // Card payments stop here after fetching saved cards; submission resumes when a
            // CreditCard event arrives on the channel.
            if (payName == "CreditCard") {
                dialog.show()
                mViewModel.getCreditCard(channelName)
            } else {
                dialog.show()
                mViewModel.submitPay(
                    PayUtil.getPayString(
                        payName, address?.cpf ?: "", bankOrBic, address?.addressID.toString(),
                        country, currency, channelName, "0", token,
                        orderNum
                    )
                )
            }
        }

        // Submits the payment once a credit card event arrives on the bus
        val tags = arrayOf<String>()
        // The subscription loop runs in a scope bound to the ON_DESTROY lifecycle event of this
        // activity.
        ChannelScope(this, Lifecycle.Event.ON_DESTROY).launch {
            for (bus in channel.openSubscription()) {
                // Because tags is empty, the condition reduces to CreditCard events whose tag is
                // blank, so a tagged event such as "PayEvent" is ignored.
                if (bus.event is CreditCard && (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))) {
                    val creditCard = (bus.event as CreditCard)
                    dialog.show()
                    // Uses the literal "CreditCard" pay name and passes the card, along with
                    // whatever channel and bank are currently selected.
                    mViewModel.submitPay(
                        PayUtil.getPayString(
                            "CreditCard",
                            address?.cpf ?: "",
                            bankOrBic,
                            address?.addressID.toString(),
                            country,
                            currency,
                            channelName,
                            "0",
                            token,
                            orderNum,
                            creditCard
                        )
                    )
                }
            }
        }
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {

        mViewModel.apply {
            mPayType.observe(this@PayActivity, Observer {
                getPayType(it)
            })

            // An empty card list sends the user to AddCreditCardActivity with the address;
            // otherwise the popup shows the saved cards.
            mCreditCard.observe(this@PayActivity, Observer {
                dialog.dismiss()
                if (it.isNotEmpty()) {
                    val popupView = XPopup.Builder(this@PayActivity)
                        .asCustom(CreditCardPopup(this@PayActivity)) as CreditCardPopup
                    popupView.setData(address, it)
                    popupView.show()
                } else {
                    startActivity<AddCreditCardActivity>("address" to address)
                }
            })

            // An empty URL only dismisses the dialog and keeps the screen open. A non-empty URL
            // broadcasts "PayEvent" before navigating away.
            mSubmitPay.observe(this@PayActivity, Observer {
                dialog.dismiss()
                if (it.isNotEmpty()) {
                    sendTag("PayEvent")

                    startActivity<PayWebActivity>("url" to it)

                    finish()
                }
            })

            mPayToken.observe(this@PayActivity, Observer {
                dialog.dismiss()
                // The pay button is made visible only after a token arrives, so a payment cannot
                // be submitted before this point.
                token = it
                tv_pay.setVisible(true)
            })

            mMsg.observe(this@PayActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@PayActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun getPayType(payTypes: List<PayType>) {
        // Builds the label from the pay string, three spaces, the currencyValue extra and the
        // total. For example, "$" and "25.00" give "Pay   $25.00".
        tv_pay.text = "${getString(R.string.pay)}   ${intent.getStringExtra("currencyValue") ?: ""}${totalAmount}"

        val mList = ArrayList<PayType>()
        payTypes.forEach {
            val payType = PayType().apply {
                payName = it.payName
                channelName = it.channelName
                bankList = it.bankList
                // Presetting select with the current bankOrBic keeps an earlier choice marked when
                // the list is rebuilt.
                select = bankOrBic
                // The first matching branch wins, so a single-bank IDeal entry becomes a radio
                // row. An entry that matches no branch keeps PayType's default type.
                when {
                    it.bankList.size == 1 -> {
                        type = PaymentAdapter.TYPE_RADIO
                    }
                    it.payName.contains("Boleto") -> {
                        type = PaymentAdapter.TYPE_RADIO
                    }
                    it.payName == "IDeal" -> {
                        type = PaymentAdapter.TYPE_MULTIPLE_TEXT
                    }
                    it.payName == "CreditCard" -> {
                        type = PaymentAdapter.TYPE_RADIO
                    }
                    it.channelName == "Astropay" -> {
                        type = PaymentAdapter.TYPE_MULTIPLE_IMG
                    }
                }
            }
            mList.add(payType)
        }
        // Replaces the whole list but leaves selectItemPos and selectItemChildPos unchanged.
        payWayAdapter.replaceData(mList)

    }

}
