/*
 * Binds each PayType row in one of three layouts picked by its type: a radio row with small bank
 * icons, a wrapping set of image options, or a list of text options. Each bind empties the flex
 * box and rebuilds one child per bankList entry, checking the entry whose key equals item.select:
 * payName for the radio row, bankName for images, bic for text. A tap on an image or text option
 * writes that key into item.select, asks for a rebind and then reports to onPaymentSelectListener,
 * while a tap on the radio row only reports. With no listener set, taps still change item.select
 * but nothing is reported.
 */
package com.mitanix.dx.view.widget.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.PayType
import com.mitanix.dx.other.click
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.ImageLoader
import com.google.android.flexbox.FlexboxLayout

class PaymentAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_pay_way_list) :
    BaseQuickAdapter<PayType, BaseViewHolder>(layoutResId) {

    /**
     * Values for PayType.type; convert's when has a branch for each.
     */
    companion object {
        const val TYPE_RADIO = 1
        const val TYPE_MULTIPLE_IMG = 2
        const val TYPE_MULTIPLE_TEXT = 3
    }

    var onPaymentSelectListener: OnPaymentSelectListener? = null

    @SuppressLint("InflateParams")
    override fun convert(helper: BaseViewHolder, item: PayType) {
        val radio: AppCompatRadioButton = helper.getView(R.id.radio_btn)
        val text: TextView = helper.getView(R.id.tv)
        text.text = item.payName
        val flewBox = helper.getView<FlexboxLayout>(R.id.flew_box)
        // Rows are recycled, so without this, children from an earlier bind would pile up next to
        // the new ones.
        flewBox.removeAllViews()
        when (item.type) {
            TYPE_RADIO -> {
                radio.setVisible(true)
                // The radio row is checked only when select holds the method's own name, not a
                // bank or bic.
                radio.isChecked = item.select == item.payName
                item.bankList.forEach {
                    val imgView = ImageView(mContext)
                    ImageLoader.load(mContext, it.img, imgView)
                    // Icons are a fixed 24dp square, spaced 10dp apart and 5dp from the line
                    // above.
                    val params = ViewGroup.MarginLayoutParams(CommonUtil.dp2px(mContext, 24F), CommonUtil.dp2px(mContext, 24F))
                    params.topMargin = CommonUtil.dp2px(mContext, 5F)
                    params.rightMargin = CommonUtil.dp2px(mContext, 10F)
                    flewBox.addView(imgView, params)
                }
                helper.itemView.click {
                    radio.isChecked = true
                    // The radio row has no bank choice, so payName fills the bank-or-bic slot and
                    // the element index is always 0.
                    onPaymentSelectListener?.onPaymentSelect(item.payName, item.channelName, item.payName, helper.adapterPosition, 0)
                }
            }
            TYPE_MULTIPLE_IMG -> {
                radio.setVisible(false)
                item.bankList.forEachIndexed { index, bank ->
                    val elementView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_pay_way_list_img, null)
                    val imgView = elementView.findViewById<AppCompatImageView>(R.id.img)
                    ImageLoader.load(mContext, bank.img, imgView)
                    val imgRadio = elementView.findViewById<AppCompatRadioButton>(R.id.radio_img)
                    // Image options are matched on bankName, so two banks with the same name would
                    // both show as checked.
                    imgRadio.isChecked = item.select == bank.bankName
                    val frameLayout = FrameLayout(mContext)
                    frameLayout.addView(elementView)
                    val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.topMargin = CommonUtil.dp2px(mContext, 5F)
                    params.rightMargin = CommonUtil.dp2px(mContext, 16F)
                    flewBox.addView(frameLayout, params)
                    elementView.click {
                        // Checks the tapped option at once; the rebind below rebuilds all options
                        // from item.select anyway.
                        elementView.findViewById<AppCompatRadioButton>(R.id.radio_img).isChecked = true
                        // Storing the choice on the item keeps it checked after a rebind, and the
                        // rebind clears the bank chosen before.
                        item.select = bank.bankName
                        notifyItemChanged(helper.adapterPosition)
                        // index is the option's place in bankList, e.g. the third bank reports 2.
                        onPaymentSelectListener?.onPaymentSelect(item.payName, item.channelName, bank.bankName, helper.adapterPosition, index)
                    }
                }
            }
            TYPE_MULTIPLE_TEXT -> {
                radio.setVisible(false)
                item.bankList.forEachIndexed { index, bank ->
                    val elementView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_pay_way_list_text, null)
                    val textRadio = elementView.findViewById<AppCompatRadioButton>(R.id.radio_text)
                    // Text options show bankName but are matched and reported by bic.
                    textRadio.isChecked = item.select == bank.bic
                    elementView.findViewById<TextView>(R.id.tv).text = bank.bankName
                    val frameLayout = FrameLayout(mContext)
                    frameLayout.addView(elementView)
                    // Unlike image options, which wrap their content, each text option asks for
                    // the full width.
                    val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.topMargin = CommonUtil.dp2px(mContext, 5F)
                    flewBox.addView(frameLayout, params)
                    elementView.click {
                        elementView.findViewById<AppCompatRadioButton>(R.id.radio_text).isChecked = true
                        item.select = bank.bic
                        notifyItemChanged(helper.adapterPosition)
                        onPaymentSelectListener?.onPaymentSelect(item.payName, item.channelName, bank.bic, helper.adapterPosition, index)
                    }
                }
            }
        }
    }
}
