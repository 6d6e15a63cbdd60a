/*
 * Binds Country rows: the name, the flag loaded by ImageLoader from the img URL, and a radio
 * button that mirrors isSelect. The radio button only reflects the model; CountryActivity sets
 * isSelect and calls notifyItemChanged to redraw the row.
 */
package com.mitanix.dx.view.me.setting

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Country
import com.mitanix.dx.utils.ImageLoader

class CountryAdapter : BaseQuickAdapter<Country, BaseViewHolder>(R.layout.item_region_list) {
    @SuppressLint("DefaultLocale")
    override fun convert(helper: BaseViewHolder, item: Country) {
        val tvName = helper.getView<TextView>(R.id.tv_country_name)
        tvName.text = item.name
        val img = helper.getView<ImageView>(R.id.iv)
        ImageLoader.load(mContext, item.img, img)
        val rbSelect = helper.getView<AppCompatRadioButton>(R.id.radio_btn)
        rbSelect.isChecked = item.isSelect
    }
}
