/*
 * Shows a list of image locations, loading each into the row's image view through ImageLoader,
 * with drag support coming from the base adapter.
 */
package com.mitanix.dx.view.me.order

import android.widget.ImageView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.utils.ImageLoader

class PicAdapter(list: List<String>, ) :
    BaseItemDraggableAdapter<String, BaseViewHolder>(R.layout.item_pic_list, list) {

    override fun convert(helper: BaseViewHolder, item: String) {
        ImageLoader.load(mContext, item, helper.getView<ImageView>(R.id.img))
    }
}
