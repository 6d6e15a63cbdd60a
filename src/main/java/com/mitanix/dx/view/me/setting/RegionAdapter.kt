/*
 * Binds each Region item to a list row that shows the region text and a radio button reflecting
 * the item's selection flag. The level given to the constructor decides whether the row's image is
 * shown.
 */
package com.mitanix.dx.view.me.setting

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Region
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.ImageLoader

@Suppress("DEPRECATION")
class RegionAdapter(private var level: Int, layoutResId: Int = R.layout.item_region_list) :
    BaseQuickAdapter<Region, BaseViewHolder>(layoutResId) {

    @SuppressLint("DefaultLocale")
    override fun convert(helper: BaseViewHolder, item: Region) {
        val text: TextView = helper.getView(R.id.tv_region)
        val img: AppCompatImageView = helper.getView(R.id.iv_region)
        text.text = item.text
        // Only level 0 rows show and load the image. At other levels the image is hidden and no
        // load starts.
        img.setVisible(level == 0)
        if (level == 0) {
            ImageLoader.load(mContext, item.img, img)
        }
        val radioButton: AppCompatRadioButton = helper.getView(R.id.radio_btn)
        // The radio state comes only from item.isSelect, so changing the selection means updating
        // the items and rebinding the rows.
        radioButton.isChecked = item.isSelect
    }
}
