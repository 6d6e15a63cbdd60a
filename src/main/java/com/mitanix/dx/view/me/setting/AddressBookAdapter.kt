/*
 * Binds each Address to an address-book row and switches the row between a delete-selection mode
 * and a normal mode based on the item's isDel flag. The select checkbox, the default radio button
 * and the edit text are registered as child click targets through BaseQuickAdapter, so taps on
 * them go to the adapter's child-click listener, and the adapter itself only reflects the Address
 * fields.
 */
package com.mitanix.dx.view.me.setting

import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatRadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Address

class AddressBookAdapter(layoutResId: Int = R.layout.item_address_book_list) : BaseQuickAdapter<Address, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Address) {
        val cbSelect = helper.getView<CheckBox>(R.id.cb_select)
        val cbDefault = helper.getView<AppCompatRadioButton>(R.id.cb_default)
        val rl = helper.getView<RelativeLayout>(R.id.rl)
        // In delete mode the checkbox mirrors isSelect on every bind because rows are recycled,
        // and the details block is INVISIBLE rather than GONE, so it keeps its space.
        if (item.isDel) {
            cbSelect.visibility = View.VISIBLE
            rl.visibility = View.INVISIBLE
            cbSelect.isChecked = item.isSelect
        } else {
            // GONE removes the checkbox from layout entirely, so the details block takes the full
            // row width.
            cbSelect.visibility = View.GONE
            rl.visibility = View.VISIBLE
        }
        // isDefault is an Int flag: only 1 checks the radio button, and any other value shows it
        // unchecked.
        cbDefault.isChecked = item.isDefault == 1
        helper.setText(R.id.tv_name, item.firstName + " " + item.lastName)
                .setText(R.id.tv_street1, item.street1 + "," + item.city)
                .setText(R.id.tv_state, item.province)
                .setText(R.id.tv_country, item.country)
                .setText(R.id.tv_zip, item.postalCode)
                .setText(R.id.tv_phone, item.phone)
                .addOnClickListener(R.id.cb_select)
                .addOnClickListener(R.id.cb_default)
                .addOnClickListener(R.id.tv_edit)
    }

}
