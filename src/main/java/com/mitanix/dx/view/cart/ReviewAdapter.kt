/*
 * Binds each Review into an item_review_list row with its star rating, its date, the content, and
 * the customer name masked to its first and last characters.
 */
package com.mitanix.dx.view.cart

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Review
import com.mitanix.dx.other.toDateString
import com.idlestar.ratingstar.RatingStarView

class ReviewAdapter(layoutResId: Int = R.layout.item_review_list) :
    BaseQuickAdapter<Review, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Review) {
        val rsv: RatingStarView = helper.getView(R.id.rsv)
        rsv.setRating(item.rating.toFloat())

        val name = if (item.customerName?.isNotEmpty() == true) {
            // Keeps the first and last characters, so "Alice" becomes "A****e" and a single "A"
            // becomes "A****A".
            item.customerName?.substring(0, 1) + "****" + item.customerName?.substring(item.customerName?.length!! - 1)
        } else {
            item.customerName ?: ""
        }

        // addTime is multiplied by 1000 before formatting, so 1000 becomes 1000000.
        helper.setText(R.id.tv_date, (item.addTime.toLong() * 1000).toDateString())
            .setText(R.id.tv_by, mContext.getString(R.string.by) + " " + name)
            .setText(R.id.tv_detail, item.content)
    }
}
