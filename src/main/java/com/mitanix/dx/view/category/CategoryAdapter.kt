/*
 * Binds one grid row holding up to two categories by loading each cell's image and English title.
 * When c2 is null, the second cell is hidden. Both cells are registered as child click targets, so
 * the hosting fragment's child-click listener can tell from the view id which side was tapped.
 */
package com.mitanix.dx.view.category

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.utils.ImageLoader

class CategoryAdapter(layoutResId: Int = R.layout.item_category_list) :
    BaseQuickAdapter<TwoCategory, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: TwoCategory) {
        val iv1: AppCompatImageView = holder.getView(R.id.iv_1)
        val iv2: AppCompatImageView = holder.getView(R.id.iv_2)
        val item2: ConstraintLayout = holder.getView(R.id.item2)
        if (item.c2 == null)
            // INVISIBLE still reserves the cell's space in the layout, unlike GONE, so the row
            // keeps the shape of a full two-cell row.
            item2.visibility = View.INVISIBLE
        else {
            item2.visibility = View.VISIBLE
            ImageLoader.load(mContext, item.c2.img, iv2)
            holder.setText(R.id.tv_title_2, item.c2.titleEn)
        }
        ImageLoader.load(mContext, item.c1.img, iv1)
        holder.setText(R.id.tv_title_1, item.c1.titleEn).addOnClickListener(R.id.item1).addOnClickListener(R.id.item2)

    }
}
