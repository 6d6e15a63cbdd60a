/*
 * Fills each attribute-group row with a label and a flexbox of option chips, rebuilding the chips
 * every time the row is bound. Options that have an image become framed 60dp thumbnails, and the
 * rest become single-line text chips. Either kind reports its row position and option index to the
 * listener when tapped. The adapter never changes `isSelect` itself, so the caller has to update
 * the data and refresh the list for a new selection to appear.
 */
package com.mitanix.dx.view.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Attr
import com.mitanix.dx.model.AttrList
import com.mitanix.dx.other.colorCompat
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.ImageLoader
import com.google.android.flexbox.FlexboxLayout

class SkuSelectAdapter(layoutResId: Int = R.layout.item_sku_list) :
    BaseQuickAdapter<AttrList, BaseViewHolder>(layoutResId) {

    /**
     * Optional; while it is null, taps on chips do nothing.
     */
    var onFlexBoxClickListener: OnFlexBoxClickListener? = null

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: AttrList) {
        val tvAttr: TextView = helper.getView(R.id.tvAttr)
        val flexBox: FlexboxLayout = helper.getView(R.id.flew_box)
        tvAttr.text = item.name
        // Recycled holders still hold the previous item's chips, so without this chips would pile
        // up across binds.
        flexBox.removeAllViews()
        item.attr?.forEachIndexed { index: Int, t: Attr ->
            if (!t.img.isNullOrEmpty()) {
                // 图片类型
                val frameLayout = FrameLayout(mContext)
                // These raw pixels of padding leave room for the border background to show around
                // the image.
                frameLayout.setPadding(5, 5, 5, 5)
                val imageView = ImageView(mContext)
                // `img` is appended to a fixed host, so it has to be a relative path.
                ImageLoader.load(mContext, "http://img.store.example" + t.img, imageView)
                frameLayout.addView(imageView)
                val lParams = ViewGroup.MarginLayoutParams(
                    CommonUtil.dp2px(mContext, 60f),
                    CommonUtil.dp2px(mContext, 60f)
                )
                lParams.topMargin = CommonUtil.dp2px(mContext, 5f)
                lParams.leftMargin = CommonUtil.dp2px(mContext, 10f)
                flexBox.addView(frameLayout, lParams)
                // Image chips show selection by swapping the background drawable, not through
                // `isSelected`.
                if (t.isSelect) {
                    frameLayout.setBackgroundResource(R.drawable.bg_red_line)
                } else {
                    frameLayout.setBackgroundResource(R.drawable.bg_gray_line)
                }
                frameLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The position is read when the tap happens rather than captured at bind
                        // time, so it follows the row if items move.
                        onFlexBoxClickListener?.onClick(helper.adapterPosition, index)
                    }
                })
            } else {
                val textView = TextView(mContext)
                textView.setPadding(16, 5, 16, 5)
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.gravity = Gravity.CENTER
                textView.maxLines = 1
                textView.setBackgroundResource(R.drawable.sku_item_selector)
                textView.setTextColor(mContext.colorCompat(R.color.sku_item_text_selector))
                textView.text = t.optionName
                // This state drives both the selector background and the colour state list set
                // above.
                textView.isSelected = t.isSelect
                // The width wraps the text while the height stays at 35dp, so long names get cut
                // to one ellipsized line.
                val lParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    CommonUtil.dp2px(textView.context, 35f)
                )
                lParams.leftMargin = CommonUtil.dp2px(textView.context, 10f)
                lParams.topMargin = CommonUtil.dp2px(textView.context, 5f)
                flexBox.addView(textView, lParams)
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onFlexBoxClickListener?.onClick(helper.adapterPosition, index)
                    }
                })
            }
        }
    }
}
