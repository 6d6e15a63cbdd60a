/*
 * Binds each after-sale progress entry to a list row. It shows the time, tinted by row position,
 * together with the title and an image loaded from a fixed host.
 */
package com.mitanix.dx.view.me.order

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.AfterSaleProgress
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.utils.ImageLoader

/*
 *
 * 售后进度详情
 */
class ProgressDetailAdapter(layoutResId: Int = R.layout.item_after_sale_progress_list)
    : BaseQuickAdapter<AfterSaleProgress, BaseViewHolder>(layoutResId) {



    var colors = intArrayOf(
        -21140,
    -10292172,
    -2172296,
    -8463105,
    -10945046,
    -145569
    )

    override fun convert(helper: BaseViewHolder, item: AfterSaleProgress) {
        // The colours repeat every six rows: position 7 gives 7 % 6 = 1, which picks the second
        // colour.
        helper.getView<TextView>(R.id.time)
            .setTextColor(colors[helper.adapterPosition%colors.size] )

        helper
            .setText(R.id.time,(item.time * 1000).toDateString())
            .setText(R.id.text,item.title)
        // Backslashes are removed from the image path before it is added to the host prefix.
        val img = "http://media.shop.example"+item.img.replace("\\","")
        ImageLoader.load(mContext, img, helper.getView(R.id.iv_img))
    }
}
