/*
 * Opens the product detail screen when a plain product row of the cart is tapped. Rows of other
 * types ignore the tap, and productID is passed as an Int under the "spu" key.
 */
package com.mitanix.dx.view.cart

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.view.adapter.CartAdapter
import org.jetbrains.anko.startActivity

internal class CartItemClickListener(private val cartAdapter: CartAdapter, private val activity: CartActivity) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int) {
        val productInfo = cartAdapter.data[pos]
        if (productInfo.type == CartAdapter.TYPE_COMMON) {
            activity.startActivity<DetailActivity>("spu" to productInfo.productID.toInt())
        }
    }

}
