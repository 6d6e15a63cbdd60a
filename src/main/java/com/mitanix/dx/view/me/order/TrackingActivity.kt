/*
 * Shows a delivery screen. The header is built from the Address passed as the intent's "address"
 * extra, and below it is a list of recommended products fetched through OrderViewModel. initData
 * shows the loading dialog and requests recommendations. The observers set up in startObserve
 * dismiss that dialog, either filling the adapter from mProduct or showing mMsg as a toast.
 * Tapping a product opens DetailActivity with the product's id under the key "spu".
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.Product
import com.mitanix.dx.view.adapter.HomeAdapter
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.vm.OrderViewModel
import org.jetbrains.anko.startActivity

class TrackingActivity : BaseVMActivity<OrderViewModel>() {

    private val homeAdapter: HomeAdapter by lazy { HomeAdapter() }
    private lateinit var head: View

    override fun getLayoutId(): Int = R.layout.activity_tracking

    override fun initData() {
        dialog.show()
        // The dialog shown here is dismissed only by an observer in startObserve, on either
        // product data or a message, so a request that never answers leaves it showing.
        viewModel.getRecommend(2)
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun initView() {
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), true, getString(R.string.delivery_information))
        // Inflated with no parent so it can be handed to the adapter as a header view. When the
        // intent has no address extra, the header's fields keep whatever text the layout gives
        // them.
        head = layoutInflater.inflate(R.layout.layout_tracking_head, null)
        val address = intent.getParcelableExtra<Address>("address")
        address?.let {
            head.findViewById<TextView>(R.id.tv_name).text = "${it.firstName} ${it.lastName}"
            head.findViewById<TextView>(R.id.tv_city).text = "${it.street1},${it.city}"
            head.findViewById<TextView>(R.id.tv_state).text = it.province
            head.findViewById<TextView>(R.id.tv_country).text = it.country
            head.findViewById<TextView>(R.id.tv_zip).text = it.postalCode
            head.findViewById<TextView>(R.id.tv_phone).text = it.mobile
        }
        homeAdapter.addHeaderView(head)
        homeAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_more))
        homeAdapter.setOnItemClickListener { _, _, position ->
            val product: Product = homeAdapter.data[position]
            startActivity<DetailActivity>("spu" to product.id)
        }
    }

    override fun startObserve() {
        viewModel.run {
            mProduct.observe(this@TrackingActivity, Observer {
                dialog.dismiss()
                // replaceData swaps in the whole list, so a repeated emission shows only the
                // latest products rather than appending.
                homeAdapter.replaceData(it)
            })

            mMsg.observe(this@TrackingActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@TrackingActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }
}
