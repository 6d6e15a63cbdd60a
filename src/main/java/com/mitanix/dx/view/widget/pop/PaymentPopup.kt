/*
 * Shows the payment methods in a bottom sheet through PaymentAdapter, capped at 85% of the window
 * height. onCreate wires the close button, binds the adapter to the RecyclerView and sets a
 * listener that wraps a choice in a PaymentSelect, calls send() on it and dismisses the sheet.
 * setData builds the rows from copies of the given PayTypes.
 */
package com.mitanix.dx.view.widget.pop

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.mitanix.dx.R
import com.mitanix.dx.model.PayType
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.mitanix.dx.view.widget.pop.PaymentAdapter.Companion.TYPE_MULTIPLE_IMG
import com.mitanix.dx.view.widget.pop.PaymentAdapter.Companion.TYPE_MULTIPLE_TEXT
import com.mitanix.dx.view.widget.pop.PaymentAdapter.Companion.TYPE_RADIO
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.coroutines.ExperimentalCoroutinesApi

class PaymentPopup(context: Context) : BottomPopupView(context) {

    private val payWayAdapter: PaymentAdapter by lazy { PaymentAdapter() }

    override fun getMaxHeight(): Int {
        // For a window 2000px high this caps the sheet at 1700px.
        return (XPopupUtils.getWindowHeight(context) * .85f).toInt()
    }

    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()

        findViewById<AppCompatImageView>(R.id.tv_close).click {
            dismiss()
        }
        payWayAdapter.bindToRecyclerView(findViewById(R.id.rv))
        payWayAdapter.onPaymentSelectListener = object : OnPaymentSelectListener {
            override fun onPaymentSelect(payName: String, channelName: String, bankOrBic: String, itemPosition: Int, elementPositionForMultiple: Int) {
                // For radio rows bankOrBic arrives as the method's payName.
                PaymentSelect(payName, channelName, bankOrBic).send()
                dismiss()
            }
        }
    }

    fun setData(data: List<PayType>, bankOrBic: String) {
        // New PayType objects take select and type, so the caller's objects are not changed;
        // bankList is still the caller's list.
        val payTypeList = arrayListOf<PayType>()
        data.forEach {
            val payType = PayType()
            payType.payName = it.payName
            payType.channelName = it.channelName
            payType.bankList = it.bankList
            // Every row gets the same selection string, and each layout compares it against its
            // own key.
            payType.select = bankOrBic
            // The order counts: a single bank means a radio row even for IDeal or Astropay, and
            // "Boleto" matches anywhere in the name. A method matching none keeps the type a fresh
            // PayType has.
            if (it.bankList.size == 1) {
                payType.type = TYPE_RADIO
            } else if (it.payName.contains("Boleto")) {
                payType.type = TYPE_RADIO
            } else if (it.payName == "IDeal") {
                payType.type = TYPE_MULTIPLE_TEXT
            } else if (it.payName == "CreditCard") {
                payType.type = TYPE_RADIO
            } else if (it.channelName == "Astropay") {
                payType.type = TYPE_MULTIPLE_IMG
            }
            payTypeList.add(payType)
        }
        payWayAdapter.replaceData(payTypeList)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_payment
    }
}
