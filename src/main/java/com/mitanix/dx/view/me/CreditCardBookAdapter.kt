/*
 * Binds one CreditCard to a row. The checkbox is shown only in delete mode and follows isSelect,
 * and the card view shows the holder name and a masked number.
 */
package com.mitanix.dx.view.me

import android.annotation.SuppressLint
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cooltechworks.creditcarddesign.CreditCardView
import com.mitanix.dx.R
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.other.setVisible

class CreditCardBookAdapter(layoutResId: Int = R.layout.item_card_book_list) :
    BaseQuickAdapter<CreditCard, BaseViewHolder>(layoutResId) {

    @SuppressLint("DefaultLocale")
    override fun convert(helper: BaseViewHolder, item: CreditCard) {
        helper.getView<CheckBox>(R.id.cb_select).setVisible(item.isDel)
        helper.getView<CheckBox>(R.id.cb_select).isChecked = item.isSelect
        helper.getView<CreditCardView>(R.id.card).apply {
            // Example: "411111" and "1234" give "411111******1234".
            val cardNumber = "${item.firstSixDigits}******${item.lastFourDigits}"
            setCardHolderName(item.cardHolder)
            setCardNumber(cardNumber.toUpperCase())
        }
        // Sends checkbox clicks to the activity's child-click listener, which toggles isSelect.
        helper.addOnClickListener(R.id.cb_select)
    }
}
