/*
 * Shows one order's details. It reads the order number, id and creation time from the launching
 * intent and asks the view model for the order. When the order arrives it fills a header view
 * whose inner list holds a store row, one row per product and a totals row. That header sits above
 * a second list of related products, which is requested only after the order arrives, using the
 * order's product ids. The loading dialog is shown in initData and dismissed only when related
 * products or a message arrive.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.OrderInfo
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.click
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.adapter.HomeAdapter
import com.mitanix.dx.view.adapter.OrderConfirmItem
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.cart.PayActivity
import com.mitanix.dx.vm.OrderViewModel
import kotlinx.android.synthetic.main.activity_order_details.*
import kotlinx.android.synthetic.main.layout_order_detail_head.view.*
import org.jetbrains.anko.startActivity

class OrderDetailsActivity : BaseVMActivity<OrderViewModel>() {

    /**
     * Inflated in initView and written by getOrderInfo, so it must exist before the first order is
     * observed.
     */
    private lateinit var head: View
    private var orderId: Int = 0
    private var orderNum: String = ""
    private var address: Address? = null
    /**
     * Only the value 100 reveals the pay button and its divider.
     */
    private var orderStatus: Int = 0
    private var orderPrice: String = ""
    private var currencyValue: String = ""
    private var currencyCode: String = ""
    /**
     * Both values come from stored preferences under these keys, default empty, and are used only
     * in the seller contact URL.
     */
    private var username: String by Preference("username", "")
    private var customerId: String by Preference("customer_id", "")
    private val mOrderDetailAdapter: OrderDetailAdapter by lazy { OrderDetailAdapter() }
    private val homeAdapter by lazy { HomeAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_order_details

    override fun initData() {
        // A missing extra leaves the number empty and the id 0, and the order is still requested.
        orderNum = intent.getStringExtra("orderNum") ?: ""
        orderId = intent.getIntExtra("orderId", 0)
        dialog.show()
        viewModel.getOrderInfo(orderId)
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.order_detail))
        head = layoutInflater.inflate(R.layout.layout_order_detail_head, null)
        // The order rows live in a list inside the header, separate from the related-products
        // list.
        mOrderDetailAdapter.bindToRecyclerView(head.rv_detail)
        mOrderDetailAdapter.setOnItemClickListener { _, _, i ->
            val data = mOrderDetailAdapter.data[i]
            if (data.type == OrderConfirmItem.PRODUCT) {
                // Only product rows open a product page; the id was stored as a string and is
                // parsed back, which throws if it is not numeric.
                startActivity<DetailActivity>("spu" to data.productID.toInt())
            }
        }
        head.tv_order_number.text = getString(R.string.order_number) + ": " + orderNum
        val time = intent.getLongExtra("createOn", 0)
        // The extra is treated as seconds: 1700000000 becomes 1700000000000 milliseconds before
        // formatting; a missing extra shows the time for 0.
        head.tv_time.text = getString(R.string.order_date) + ": " + (time * 1000).toDateString()
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        head.tv_copy.setOnClickListener {
            val clipData = ClipData.newPlainText("text", orderNum)
            cmb.primaryClip = clipData
            Toast.makeText(this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show()
        }
        head.tv_pay.click {
            // Sends whatever the fields hold at click time; before the order arrives they are
            // empty strings and a null address.
            startActivity<PayActivity>(
                "currency" to currencyCode,
                "currencyValue" to currencyValue,
                "country" to address?.countryCode,
                "address" to address,
                "total" to orderPrice,
                "orderNum" to orderNum
            )
        }
        head.tv_address.click {
            // Does nothing until an order has supplied an address.
            address ?: return@click
            startActivity<TrackingActivity>("address" to address)
        }
        // Opens the seller contact page in the browser
        head.tv_seller.click {
            // Each value is URL-encoded so spaces or '&' in a name cannot split the query.
            val url =
                RetrofitHelper.baseUrl() + "client.html?customer_id=" + Uri.encode(customerId) + "&user_name=" + Uri.encode(username) + "&order_num=" + Uri.encode(orderNum)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        head.tv_msg.click { startActivity<OrderMsgActivity>("orderNumber" to orderNum) }

        // The header is added before binding so the order details scroll above the related
        // products.
        homeAdapter.addHeaderView(head)
        homeAdapter.bindToRecyclerView(rv_more)

        homeAdapter.setOnItemClickListener { _, _, i ->
            val product = homeAdapter.data[i]
            startActivity<DetailActivity>("spu" to product.id)
        }
    }


    @SuppressLint("SetTextI18n")
    private fun getOrderInfo(data: OrderInfo) {
        orderPrice = data.grandTotal
        currencyValue = data.currencyValue
        currencyCode = data.currencyCode
        orderStatus = data.orderStatus
        // The pay button is only ever shown here, never hidden again, so a later status change
        // keeps it visible.
        if (orderStatus == 100) {
            head.line1.visibility = View.VISIBLE
            head.tv_pay.visibility = View.VISIBLE
        }
        head.tv_order_status.text = getString(R.string.order_status) + ": "
        // Unknown codes leave the status text empty.
        head.tv_status.text = when (orderStatus) {
            100 -> getString(R.string.pending_payment_status)
            120 -> getString(R.string.payment_processing_status)
            200 -> getString(R.string.payment_confirmed_status)
            400 -> getString(R.string.shipment_processing_status)
            500 -> getString(R.string.partial_shipped_status)
            600 -> getString(R.string.full_shipment_status)
            700 -> getString(R.string.pending_delivery_status)
            900 -> getString(R.string.completed_status)
            1400 -> getString(R.string.canceled_status)
            1500 -> getString(R.string.hold_status)
            1600 -> getString(R.string.claim_status)
            1700 -> getString(R.string.disputes_status)
            1800 -> getString(R.string.conflict_status)
            1900 -> getString(R.string.closed_status)
            else -> ""
        }
        address = data.address
        // Rows are added in display order: store, then products, then totals.
        val list = ArrayList<OrderConfirmItem>()
        val storeItem = OrderConfirmItem()
        storeItem.type = OrderConfirmItem.STORE_NAME
        storeItem.storeID = data.storeId
        storeItem.storeName = data.storeName
        list.add(storeItem)
        val builder = StringBuilder()
        data.item.forEach {
            val productItem = OrderConfirmItem()
            productItem.type = OrderConfirmItem.PRODUCT
            productItem.productImg = it.productImg
            productItem.productID = it.productId.toString()
            productItem.skuID = it.skuId.toString()
            // Each id is followed by a comma, so ids 5 and 9 build "5,9,".
            builder.append(productItem.productID + ",")
            productItem.productTitle = it.productName
            productItem.qty = it.productNum
            productItem.productPrice = it.productPrice
            productItem.shipping = it.shippingFee
            productItem.attrsDesc = arrayListOf(it.productAttrDesc)
            productItem.currencyValue = data.currencyValue
            list.add(productItem)
        }
        // Drops the final comma, so "5,9," is sent as "5,9".
        viewModel.getCartRelatedProduct(builder.substring(0, builder.toString().length - 1))

        val bill = OrderConfirmItem()
        bill.type = OrderConfirmItem.TOTAL
        bill.subtotal = data.goodsTotal
        // The discount is converted to Float for the coupon field.
        bill.storeCoupon = data.discountTotal.toFloat()
        bill.shipping = data.shippingFee
        bill.total = data.grandTotal
        bill.currencyValue = data.currencyValue
        list.add(bill)

        // Clearing first means a repeated order emission replaces the rows instead of adding to
        // them.
        mOrderDetailAdapter.data.clear()
        mOrderDetailAdapter.data.addAll(list)
        mOrderDetailAdapter.notifyDataSetChanged()
    }

    override fun startObserve() {
        with(viewModel) {
            // Each emission rebuilds the header and rows; the dialog stays open until related
            // products or a message arrive.
            mOrderInfo.observe(this@OrderDetailsActivity, Observer {
                getOrderInfo(it)
            })

            mProduct.observe(this@OrderDetailsActivity, Observer {
                dialog.dismiss()
                // Replaces the whole related-products list with the new result.
                homeAdapter.replaceData(it)
            })

            // Messages end loading as well, so a failed request still closes the dialog.
            mMsg.observe(this@OrderDetailsActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@OrderDetailsActivity, it, Toast.LENGTH_SHORT).show()
            })

        }
    }
}
