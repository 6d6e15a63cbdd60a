/*
 * Binds Notification items to one of five layouts chosen by item type. Every row gets its body and
 * a relative time, and types 1 to 4 also get an unread badge and an image loaded from the item's
 * activityImg.
 */
package com.mitanix.dx.view.me

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Notification
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.ImageLoader

class NotificationAdapter(val list: List<Notification>) :
    BaseMultiItemQuickAdapter<Notification, BaseViewHolder>(list) {
    /**
     * The no-argument constructor starts with an empty list and registers types 0 to 4; types 2
     * and 3 share one layout.
     */
    constructor() : this(arrayListOf()) {
        addItemType(0, R.layout.item_notification_ordinary)
        addItemType(1, R.layout.item_notification_product)
        addItemType(2, R.layout.item_notification_activity_category)
        addItemType(3, R.layout.item_notification_activity_category)
        addItemType(4, R.layout.item_notification_order)
    }

    /**
     * Takes time in epoch seconds and picks the largest unit strictly exceeded: a difference of
     * 90000 gives "1 days ago", while exactly 3600 is not over an hour and gives "60 minute ago".
     */
    private fun getTime(time: Long): String {
        val timeDiff = System.currentTimeMillis() / 1000 - time
        return when {
            timeDiff > 60 * 60 * 24 -> "${timeDiff / (60 * 60 * 24)} days ago"
            timeDiff > 60 * 60 -> "${timeDiff / (60 * 60)} hour ago"
            timeDiff > 60 -> "${timeDiff / 60} minute ago"
            else -> "$timeDiff second ago"
        }
    }

    override fun convert(helper: BaseViewHolder, item: Notification) {
        val ivImg = helper.getView<AppCompatImageView>(R.id.iv_img)
        helper
            .setText(R.id.tv_body, item.body).setText(R.id.tv_time, getTime(item.time.toLong()))
        when (helper.itemViewType) {
            0 -> {
                ivImg.setImageResource(R.drawable.ic_stat_ic_notification)
            }

            1, 2, 3 -> {
                helper.getView<TextView>(R.id.tv_new).setVisible(item.isRead == 0)
                // A value without "http" is treated as a path and appended to the fixed image
                // host.
                val url = if (item.activityImg.contains("http")) item.activityImg else "http://img.cdn.example" + item.activityImg
                ImageLoader.load(mContext, url, ivImg)
            }
            4 -> {
                // Only type 4 fills the title and order number; type 0 gets a fixed icon and no
                // badge or remote image.
                helper.setText(R.id.tv_title, item.title).setText(R.id.tv_order_number, "${mContext.getString(R.string.order_number)}: ${item.orderNumber}")
                helper.getView<TextView>(R.id.tv_new).setVisible(item.isRead == 0)
                val url = if (item.activityImg.contains("http")) item.activityImg else "http://img.cdn.example" + item.activityImg
                ImageLoader.load(mContext, url, ivImg)
            }
        }
    }
}
