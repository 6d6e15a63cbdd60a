package com.mitanix.dx.view.cart

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mitanix.dx.model.Product
import com.mitanix.dx.view.adapter.HomeAdapter
import org.jetbrains.anko.startActivity

class HomeItemClickListener(
    private val homeAdapter: HomeAdapter,
    private val activity: DetailActivity
) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Clicks are ignored while the adapter has no data.
        if (homeAdapter.data.size != 0) {
            val product = homeAdapter.data[position] as Product
            // Opens another DetailActivity with the clicked product's id under the "spu" key.
            activity.startActivity<DetailActivity>("spu" to product.id)
        }
    }

}
