/*
 * Binds each Complaint into a row of a draggable list, filling in the order number, reason, status
 * and time, and showing the first image when there is one.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Complaint
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.utils.ImageLoader

class ComplaintAdapter(list: List<Complaint>)
    : BaseItemDraggableAdapter<Complaint, BaseViewHolder>(R.layout.item_complaint_list, list) {

    @SuppressLint("SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: Complaint) {
        helper.setText(R.id.tv_order_number, mContext.getString(R.string.order_number) + ": ${item.orderNumber}")
            .setText(R.id.tv_msg, item.reason)
            .setText(R.id.tv_type, item.status)
            .setText(R.id.tv_time, item.time.times(1000).toDateString())

        val image = helper.getView<AppCompatImageView>(R.id.iv_image)
        val imgs = item.imgs
        // A null or empty image list hides the image view.
        if (imgs.isNullOrEmpty()) {
            image.setVisible(false)
        } else {
            image.setVisible(true)
            // Only the first image path is used, appended to a fixed host.
            val url = "http://img.cdn.example${imgs[0]}"
            ImageLoader.load(mContext, url, image)
        }
    }
}
