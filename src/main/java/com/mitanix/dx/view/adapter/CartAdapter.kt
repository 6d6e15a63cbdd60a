/*
 * Shows a shopping cart as one flat list where each store has a header row, its product rows and a
 * tail row, all sharing a storeID. convert binds each row by its type. The helper methods scan
 * forward from a header position over rows with the same storeID, and getParentPosition scans
 * backward to find that header. The forward scans compare storeID rather than stopping at the next
 * header, so storeID alone keeps stores apart. isChecked carries selection: 1 means checked and 0
 * unchecked, and a value below 0 disables a header checkbox. Taps are only registered through
 * addOnClickListener, so the owner of the adapter handles them.
 */
package com.mitanix.dx.view.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.ProductInfo
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.utils.Preference
import org.jetbrains.anko.backgroundDrawable

/**
 * The list is handed to the base class as its data; later reads go through data.
 */
class CartAdapter(val list: ArrayList<ProductInfo>) : BaseMultiItemQuickAdapter<ProductInfo,BaseViewHolder>(list) {
    companion object {
        /**
         * These values must match ProductInfo.type, which the base adapter uses to pick the
         * layouts registered in init.
         */
        const val TYPE_HEADER = 1
        const val TYPE_COMMON = 2
        const val TYPE_TAIL = 3
    }

    /**
     * Read through the Preference delegate with "$" as default and prefixed to prices and shipping
     * fees.
     */
    private var currencySymbol: String by Preference("currency_symbol", "$")


    /**
     * Item layouts are registered for either constructor.
     */
    init {
        addItemType(TYPE_HEADER, R.layout.car_item_header)
        addItemType(TYPE_COMMON, R.layout.car_item)
        addItemType(TYPE_TAIL, R.layout.car_item_tail)
    }

    /**
     * Starts with an empty list.
     */
    constructor() : this(ArrayList<ProductInfo>())

    /**
     * 此方法获得父节点下方其他子节点是否被选中
     * @param positionStart 父节点的位置
     */
    private fun isOneSelected(positionStart: Int): Boolean {
        // -1 means no header was found and gives false. Example: header at 0 with storeID 5, rows
        // 1 and 2 with storeID 5 and isChecked 0 and 1 returns true at i = 2.
        if (positionStart != -1) for (i in positionStart until data.size)
            if (data[i].type == TYPE_COMMON
                && data[i].storeID == data[positionStart].storeID
                && data[i].isChecked ==1) return true
        return false
    }

    /**
     * 获取主要metadata信息，并展示在view中
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: ProductInfo) {
        when (helper.itemViewType) {
            TYPE_HEADER -> {
                val cb = helper.getView<CheckBox>(R.id.car_group_selected_check)
                helper.setText(R.id.tv_select_store,item.storeName)
                // isChecked below 0 disables the store checkbox; 0 leaves it enabled but
                // unchecked.
                cb.isEnabled = (item.isChecked >-1)
                val checked = item.isChecked ==1
                cb.isChecked = checked
                helper.addOnClickListener(R.id.car_group_selected_check)
            }
            TYPE_COMMON -> {
                val selectedCheck = helper.getView<CheckBox>(R.id.car_selected_check)
                selectedCheck.isChecked = item.isChecked ==1
                helper.setText(R.id.product_desc,item.productTitle)
                helper.setText(R.id.tv_price,currencySymbol + item.productPrice)
                val imgAttr = helper.getView<ImageView>(R.id.img_attr)
                val productAttr = helper.getView<TextView>(R.id.product_attr)
                val productAttr2 = helper.getView<TextView>(R.id.product_attr2)
                if (item.attrsDesc.isNotEmpty()){
                    //区分url与text显示至不同控件
                    val option =  item.attrsDesc.indexOfFirst {
                        it.contains("<img")
                    }
                    if (option != -1){
                        val urlHtml = item.attrsDesc[option]
                        val urlList = CommonUtil.getImgStr(urlHtml)
                        // "http:" is put in front of the first source that getImgStr extracts from
                        // the tag.
                        val imgUrl = "http:${urlList[0]}"
                        ImageLoader.load(mContext,imgUrl,imgAttr)
                        imgAttr.visibility = View.VISIBLE
                        productAttr.visibility = View.VISIBLE
                        productAttr.text = CommonUtil.filterHtml(urlHtml)
                        if (item.attrsDesc.size > 1){
                            productAttr2.visibility = View.VISIBLE
                            val strBuilder = StringBuilder()
                            // Example: attrsDesc ["Red", "<img…>Size M", "XL"] gives option 1 and
                            // productAttr2 "Red XL " with a trailing space.
                            for (i in 0 until  item.attrsDesc.size){
                                if (i != option){
                                    strBuilder.append("${item.attrsDesc[i]} ")
                                }
                            }
                            productAttr2.text = strBuilder
                        }else{
                            productAttr2.visibility = View.GONE
                        }
                    }else{
                        // Without an image attribute, all attributes are joined into productAttr,
                        // each followed by a space.
                        imgAttr.visibility = View.GONE
                        productAttr.visibility = View.VISIBLE
                        productAttr2.visibility = View.GONE
                        val strBuilder = StringBuilder()
                        item.attrsDesc.forEach {
                            strBuilder.append("$it ")
                        }
                        productAttr.text = strBuilder
                    }
                }else{
                    imgAttr.visibility = View.GONE
                    productAttr.visibility = View.GONE
                    productAttr2.visibility = View.GONE
                }

                val productImage = helper.getView<ImageView>(R.id.product_img)
                // The product image path is appended directly to a fixed host.
                val url = "http://img.cdn.example${item.productImg}"
                ImageLoader.load(mContext, url, productImage)
                val add = helper.getView<AppCompatButton>(R.id.add_btn)
                val reduce = helper.getView<AppCompatButton>(R.id.reduce_btn)
                val count = helper.getView<AppCompatEditText>(R.id.et_count)
                val progressBar = helper.getView<ProgressBar>(R.id.progressBar)
                count.setText(item.qty.toString())
                // INVISIBLE keeps the count field's space while the progress bar replaces it
                // during a quantity update.
                if(item.showProgress){
                    count.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                }else{
                    count.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }

                val content = helper.getView<ConstraintLayout>(R.id.content)

                // Listeners are registered on every bind; the owner tells the views apart by id.
                helper.addOnClickListener(R.id.car_selected_check)
                helper.addOnClickListener(R.id.product_ship)
                helper.addOnClickListener(R.id.add_btn)
                helper.addOnClickListener(R.id.reduce_btn)
                helper.addOnClickListener(R.id.et_count)
                helper.addOnClickListener(R.id.tv_product_coupon)

                //优惠券
                val couponTv = helper.getView<TextView>(R.id.tv_product_coupon)
                // Only coupons for channel 1 or 3 that are usable count, and the tag shows only
                // when such a coupon exists and the row is checked.
                val channelCoupons = item.coupon.filter {
                    it.channel.contains(1) || it.channel.contains(3)
                }
                val usableCoupons = channelCoupons.filter {
                    it.isUsable==1
                }
                couponTv.visibility = if(usableCoupons.isNotEmpty() && item.isChecked==1) View.VISIBLE else View.GONE
                // The chosen coupon name is shown if set; otherwise a "no coupon used" label is
                // shown.
                couponTv.text = if(item.couponName.isNotEmpty() && item.couponName.length>0) item.couponName else mContext.getString(R.string.no_use_of_coupon)

                val ship = helper.getView<TextView>(R.id.product_ship)
                val shipHint = helper.getView<TextView>(R.id.tv_product_hint)
                //显示商品运费
                ship.text =
                    if (item.shippingFeeType == 0 || item.shippingFeeType ==1){
                        // For fee types 0 and 1, a fee of "0" gets the label and symbol, e.g.
                        // "Shipping: $0", while any other value is shown as raw text. Other types
                        // always get the label.
                        if (item.shippingFee == "0"){
                            "${mContext.getString(R.string.product_shipping)}: $currencySymbol${item.shippingFee}"
                        }else{
                            item.shippingFee
                        }
                    }else{
                        "${mContext.getString(R.string.product_shipping)}: $currencySymbol${item.shippingFee}"
                    }


                //区分已下架商品与无配送方式的商品
                if (item.shippModelStatusType == 3 || item.isHasInventory == 0) {
                    ship.isEnabled = false
                    add.isEnabled = false
                    reduce.isEnabled = false
                    count.isEnabled = false
                    shipHint.text = if (item.isHasInventory == 0) {
                        mContext.getString(R.string.product_removed)
                    } else {
                        mContext.getString(R.string.no_ship_way)
                    }
                    shipHint.visibility = View.VISIBLE
                    content.setBackgroundColor(ContextCompat.getColor(mContext, R.color.Grey150))
                }else{
                    ship.isEnabled = true
                    add.isEnabled = true
                    reduce.isEnabled = true
                    count.isEnabled = true
                    shipHint.visibility = View.GONE
                    content.setBackgroundColor(ContextCompat.getColor(mContext, R.color.White))
                    // At qty 1 the minus button only looks disabled; it stays enabled and
                    // clickable.
                    reduce.backgroundDrawable = if(item.qty > 1){
                        ContextCompat.getDrawable(mContext,
                            R.drawable.bg_enable_btn_circle_shape
                        )
                    }else{
                        ContextCompat.getDrawable(mContext,
                            R.drawable.bg_unenable_btn_circle_shape
                        )
                    }
                }
            }

            TYPE_TAIL -> {
                // The tail row shows its store coupon only when the store has a usable coupon and
                // at least one product row is checked. It finds that store's header through
                // getParentPosition and then checks with isOneSelected.
                val coupon = item.coupon.firstOrNull() { it.isUsable == 1 }
                val couponVisibility = if (coupon != null && isOneSelected(getParentPosition(item)))
                    View.VISIBLE else View.GONE
                val tvStoreCoupon = helper.getView<TextView>(R.id.tv_store_coupon)
                tvStoreCoupon.visibility = couponVisibility
                tvStoreCoupon.text = if(item.couponName.isNotEmpty() && item.couponName.length>0) item.couponName else mContext.getString(R.string.get_store_coupon)
                helper.getView<TextView>(R.id.tv_line).visibility = couponVisibility
                helper.addOnClickListener(R.id.tv_store_coupon)
            }
            else -> {}
        }
    }

    /**
     * 获得当前父节点下有多少个子节点
     */
    fun getCountInStore(position: Int): Int {
        //通过位置获取当前节点，并找到其父节点
        val selectItem = data[position]
        // If no header precedes the row, shopItemPosition is -1 and the count stays 0.
        val shopItemPosition = getParentPosition(selectItem)
        var count = 0
        if (shopItemPosition != -1) for (i in shopItemPosition until mData.size)
            if (data[i].type == TYPE_COMMON
                && data[i].storeID == data[shopItemPosition].storeID
            ) count++
        return count
    }

    /**
     * positionStart is expected to be a header. Only isChecked == 0 counts as unselected, so a
     * store with no product rows returns true.
     */
    fun isAllSelected(positionStart: Int): Boolean {
        for (i in positionStart until data.size)
            if (data[i].type == TYPE_COMMON && data[i].storeID == data[positionStart].storeID)
                if (data[i].isChecked ==0) return false
        return true
    }

    fun isStoreProduct(positionStart: Int, productItem: ProductInfo): Boolean {
        // Compares against the storeID of the row at positionStart, normally the store header.
        return productItem.type == TYPE_COMMON && productItem.storeID ==
                data[positionStart].storeID
    }

    override fun getParentPosition(item: ProductInfo): Int {
        // indexOf finds the first element equal to item. If it is absent, i is -1, the loop does
        // not run and the result is -1.
        val i = data.indexOf(item)
        for (j in i downTo 0)
            if (data[j].type == TYPE_HEADER)
                return j
        return -1
    }
}
