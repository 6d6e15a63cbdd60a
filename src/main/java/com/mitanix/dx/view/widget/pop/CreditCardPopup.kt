/*
 * Bottom sheet listing saved credit cards. setData stores the address and fills the adapter.
 * Tapping a card asks for its CVV in a MaterialDialog, and a non-empty entry is written onto that
 * card before it is passed to send. The add button dismisses the sheet and opens
 * AddCreditCardActivity with the stored address, while the close button only dismisses.
 */
package com.mitanix.dx.view.widget.pop

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.mitanix.dx.R
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.mitanix.dx.view.me.AddCreditCardActivity
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.android.synthetic.main.fragment_credit_card.view.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.internals.AnkoInternals

class CreditCardPopup(context: Context) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.fragment_credit_card
    }


    private val mAdapter: CreditCardAdapter by lazy { CreditCardAdapter() }
    /**
     * Only forwarded to AddCreditCardActivity, and null until setData runs or when setData passes
     * null.
     */
    private var address: Address? = null

    override fun getMaxHeight(): Int {
        return (XPopupUtils.getWindowHeight(context) * .85f).toInt()
    }

    @ExperimentalCoroutinesApi
    @SuppressLint("InflateParams")
    override fun onCreate() {
        super.onCreate()
        tv_close.click {
            dismiss()
        }
        add.click {
            // dismissWith runs the launch as part of closing the popup rather than before it.
            dismissWith {
                AnkoInternals.internalStartActivity(context, AddCreditCardActivity::class.java, arrayOf("address" to address))
            }
        }

        mAdapter.run {
            bindToRecyclerView(rv)
            // The card object from the adapter's list is changed in place, so its token flag and
            // CVV stay on it after sending.
            setOnItemClickListener { _, _, position ->
                val creditCard = data[position]
                MaterialDialog(context).show {
                    title(R.string.input_cvv_code)
                    input(
                            hint = "",
                            inputType = InputType.TYPE_CLASS_NUMBER
                    ) { dialog, input ->
                        if (input.isNotEmpty()) {
                            creditCard.isToken = true//标记为假的token
                            creditCard.cvvCode = input.toString()
                            send(creditCard)
                        }
                        dialog.dismiss()
                    }
                    positiveButton(R.string.sure)
                }
            }
        }

    }

    fun setData(address: Address?, data: List<CreditCard>) {
        this.address = address
        // setNewData replaces the adapter's list instead of appending to it.
        mAdapter.setNewData(data)

    }
}
