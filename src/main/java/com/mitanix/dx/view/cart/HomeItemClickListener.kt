/*
 * Opens the detail screen for a tapped home list product, passing its id under "spu". An empty
 * list ignores the tap, and each tapped row is cast to Product, so a row of another type would
 * throw.
 */
package com.mitanix.dx.view.cart

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.model.Product
import com.mitanix.dx.view.adapter.HomeAdapter
import org.jetbrains.anko.startActivity

internal class HomeItemClickListener(private val homeAdapter: HomeAdapter, private val activity: Activity) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int) {
        if (homeAdapter.data.size == 0) return
        val product = homeAdapter.data[pos] as Product
        activity.startActivity<DetailActivity>("spu" to product.id)
    }

}
