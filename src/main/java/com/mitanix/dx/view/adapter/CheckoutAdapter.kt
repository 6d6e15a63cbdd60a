/*
 * Binds the checkout list, whose rows are store headers, products, per-store totals and one
 * overall total, each type with its own layout. Product rows show the image and attributes and
 * copy the typed buyer message back into their item. Totals are not stored on the total rows: each
 * TOTAL or ALL_TOTAL row, when bound, sums the PRODUCT rows currently in data, so their position
 * in the list does not affect the sums. Shipping fees are counted only for products whose
 * shippingFeeType is 2.
 */
package com.mitanix.dx.view.adapter

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.ImageLoader

class CheckoutAdapter(list: MutableList<OrderConfirmItem>)
    : BaseMultiItemQuickAdapter<OrderConfirmItem, BaseViewHolder>(list) {

    var list = list
    init {
        // The item type of each OrderConfirmItem selects which of these four layouts its row
        // inflates.
        addItemType(OrderConfirmItem.STORE_NAME, R.layout.item_checkout_list1)
        addItemType(OrderConfirmItem.PRODUCT, R.layout.item_checkout_list2)
        addItemType(OrderConfirmItem.TOTAL, R.layout.item_checkout_list3)
        addItemType(OrderConfirmItem.ALL_TOTAL, R.layout.item_checkout_list4)
    }

    /**
     * Allows creating the adapter empty and filling data later.
     */
    constructor():this(mutableListOf())

    @SuppressLint("StringFormatMatches", "StringFormatInvalid")
    override fun convert(helper: BaseViewHolder, item: OrderConfirmItem) {
        // itemViewType is the item's registered type, so each branch only touches views that exist
        // in that type's layout.
        when (helper.itemViewType) {
            OrderConfirmItem.STORE_NAME -> {
                helper.setText(R.id.tv_store, item.storeName)
            }
            OrderConfirmItem.PRODUCT -> {
                // The product image path is appended to a fixed base host.
                val img_url = "http://img.shopcdn.example${item.productImg}"
                ImageLoader.load(mContext, img_url, helper.getView<View>(R.id.product_img) as ImageView)

                //商品属性
                val tv_product_attr = helper.getView<TextView>(R.id.product_attr)
                val tv_product_attr2 = helper.getView<TextView>(R.id.product_attr2)
                val img_attr = helper.getView<ImageView>(R.id.img_attr)
                if (item.attrsDesc.isNotEmpty()) {
                    val attrsDesc = item.attrsDesc
                    //找到含有图片的属性
                    var imgAttrIndex = -1
                    // Only the first attribute containing an img tag is treated as the image
                    // attribute; any later ones are shown as plain text.
                    for ((index, p) in attrsDesc.withIndex()) {
                        if (p.contains("<img")) {
                            imgAttrIndex = index
                            break
                        }
                    }

                    if (imgAttrIndex != -1) {
                        val imgAttr = attrsDesc[imgAttrIndex]
                        //图片
                        val imgUrl = CommonUtil.getImgStr(imgAttr)
                        val url = "http:${imgUrl[0]}"
                        ImageLoader.load(mContext, url, img_attr)
                        img_attr.visibility = View.VISIBLE
                        tv_product_attr.visibility = View.VISIBLE
                        // The first line shows the image attribute with its HTML removed.
                        helper.setText(R.id.product_attr, CommonUtil.filterHtml(imgAttr))

                        // The other attributes go on the second line, each followed by a space,
                        // e.g. ["<img…>Red", "L", "Cotton"] with the image at index 0 gives "L
                        // Cotton ".
                        if (attrsDesc.size > 1) {
                            tv_product_attr2.visibility = View.VISIBLE
                            val builder = StringBuilder()
                            for (index in attrsDesc.indices){
                                if (index != imgAttrIndex) {
                                    builder.append(item.attrsDesc[index] + " ")
                                }
                            }
                            tv_product_attr2.text = builder
                        } else {
                            tv_product_attr2.visibility = View.GONE
                        }
                    } else {
                        // No image attribute: every attribute is joined on the first line, e.g.
                        // ["Red", "L"] becomes "Red L ".
                        img_attr.visibility = View.GONE
                        tv_product_attr.visibility = View.VISIBLE
                        tv_product_attr2.visibility = View.GONE
                        val builder = StringBuilder()
                        for (p in attrsDesc) {
                            builder.append(p + " ")
                        }
                        tv_product_attr.text = builder
                    }

                } else{
                    // Every branch sets all three visibilities because row views are reused and
                    // would otherwise keep the previous product's state.
                    img_attr.visibility = View.GONE
                    tv_product_attr.visibility = View.GONE
                    tv_product_attr2.visibility = View.GONE
                }
                helper.setText(R.id.tv_qty, "x ${item.qty}")
                // Types 0 and 1 show "Free Shipping"; any other type shows the fee with its
                // currency.
                val product_shipping = when (item.shippingFeeType) {
                    0,1 -> {
                        "Free Shipping"
                    }
                    else -> {
                        "${mContext.getString(R.string.product_shipping)}: ${item.currencyValue}${item.shippingFee}"
                    }
                }

                val tv_product_coupon = helper.getView<TextView>(R.id.tv_product_coupon)
                tv_product_coupon.visibility = if (item.productCouponHint.isNotEmpty()) View.VISIBLE else View.GONE
                tv_product_coupon.text = if (item.productCouponHint.isNotEmpty()) item.productCouponHint else ""

                helper.setText(R.id.product_desc, item.productTitle)
                        .setText(R.id.price, "${item.currencyValue}${item.productPrice}")
                        .setText(R.id.product_ship,product_shipping)
                val tv_message = helper.getView<EditText>(R.id.tv_message)
                // Each edit is stored in item.message, so the message is read from the item rather
                // than from the view.
                tv_message.setTextChangeListener {
                    item.message = it
                }
                //回车时将焦点移到下一个控件
                tv_message.setOnEditorActionListener { v, _, _ ->
                    val next = v.focusSearch(View.FOCUS_DOWN)
                    next?.requestFocus(View.FOCUS_DOWN)
                    // Returning true consumes the editor action after focus has moved.
                    return@setOnEditorActionListener true
                }
            }
            OrderConfirmItem.TOTAL -> {
                // Starts from this row's own coupon and freight, then adds those of products with
                // the same storeID. Example: subtotals 10.00 and 5.50, one type-2 fee of 3, row
                // freight 2, coupons 1.5 give subtotal 15.50, freight 5.00 and amount 19.00.
                var storeCoupon: Float = item.storeCoupon
                var subTotal = 0.0f
                var nocFreight = 0.0f
                data.filter { it.type == OrderConfirmItem.PRODUCT && it.storeID == item.storeID }.forEach {
                    nocFreight += if(it.shippingFeeType == 2) it.shippingFee.toFloat() else 0.0f //免邮商品的运费不计算
                    storeCoupon += it.storeCoupon
                    subTotal += it.subtotal.toFloat()
                }//过滤对应的店铺，累加优惠，运费，减免
                nocFreight+= item.nocFreight

                val tv_store_coupon =  helper.getView<TextView>(R.id.tv_store_coupon)
                tv_store_coupon.visibility = if (item.storeCouponHint.isNotEmpty()) View.VISIBLE else View.GONE
                tv_store_coupon.text = if (item.storeCouponHint.isNotEmpty()) item.storeCouponHint else ""

                // The coupon is printed in Float's default text form, not with two decimals like
                // the other amounts.
                helper.setText(R.id.sub_total, "${item.currencyValue}${String.format("%1.2f", subTotal)}")
                        .setText(R.id.tv_coupon, "-${item.currencyValue}${storeCoupon}")
                        .setText(R.id.store_freight, "${item.currencyValue}${String.format("%1.2f", nocFreight)}")
                        .setText(R.id.store_amount, "${item.currencyValue}${String.format("%1.2f", subTotal + nocFreight - storeCoupon )}")
            }
            OrderConfirmItem.ALL_TOTAL -> {
                // The number of product rows is passed into the order summary string.
                val sublist = ArrayList<OrderConfirmItem>()
                data.filter { it.type == OrderConfirmItem.PRODUCT }.forEach { sublist.add(it) }
                helper.setText(R.id.order_summary, mContext.getString(R.string.order_summary, sublist.size))
                var nocFreight = 0.0f
                var subTotal = 0.0f
                // Sums every product in the list, plus the nocFreight of every TOTAL row; the
                // coupon subtracted is only this row's storeCoupon, not the per-store coupons.
                data.filter { it.type == OrderConfirmItem.PRODUCT }.forEach {
                    nocFreight += if(it.shippingFeeType == 2) it.shippingFee.toFloat() else 0.0f //免邮商品的运费不计算
                    subTotal += it.subtotal.toFloat()
                }
                data.filter { it.type == OrderConfirmItem.TOTAL }.forEach {
                    nocFreight += it.nocFreight
                }
                helper.setText(R.id.sub_total, "${item.currencyValue}${String.format("%1.2f", subTotal)}")
                        .setText(R.id.tv_coupon, "-${item.currencyValue}${item.storeCoupon}")
                        .setText(R.id.store_freight, "${item.currencyValue}${String.format("%1.2f", nocFreight)}")
                        .setText(R.id.store_amount, "${item.currencyValue}${String.format("%1.2f", subTotal + nocFreight - item.storeCoupon)}")
                val tv_terms = helper.getView<TextView>(R.id.tv_terms)
                val str = "${mContext.getString(R.string.terms1)}<font color='#0086DC'><a href=\"https://help.shop.example/index/info/aid/XaRWbYrRrq7jmw.html\">${mContext.getString(R.string.terms2)}</a></font>"
                // API 24 and later use the overload that takes a mode flag; older versions use the
                // one-argument form.
                tv_terms.text = if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(str)
                // LinkMovementMethod makes the anchor in the terms text clickable.
                tv_terms.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
    /**
     * Empties the backing data and redraws the whole list.
     */
    fun clear(){
        data.clear()
        notifyDataSetChanged()
    }
}
