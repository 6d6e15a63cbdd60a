/*
 * Lets the user pick an after-sale type for one order item and then opens AfterSaleActivity with
 * that type. initData stores the currency, the order number and the OrderItem from the extras,
 * shows the dialog, requests the types for that order and fills the product header. startObserve
 * adds the returned types to the list or shows the message as a toast, and closes the dialog in
 * both cases. This screen finishes once an AfterSaleSubmitEvent tag arrives.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.os.Parcelable
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.OrderItem
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.view.widget.SpaceItemDecoration
import com.mitanix.dx.vm.OrderViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity

/*
 *
 * 选择售后页面
 */
class SelectAfterSaleActivity :BaseVMActivity<OrderViewModel>(){


    override fun getLayoutId(): Int = R.layout.activity_select_after_sale

    /**
     * initData sets these fields and the click listener reads them later, so they stay null or
     * empty strings if no extras arrive.
     */
    private var orderItem:OrderItem?=null
    private var currencyValue = ""
    private var orderNumber = ""

    private val afterSaleTypeAdapter     by lazy {
        AfterSaleTypeAdapter()
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        intent.extras?.apply {
            currencyValue = getString("currencyValue") ?: ""
            orderNumber = getString("orderNumber") ?: ""
            dialog.show()
            viewModel.getSelectAfterSale(orderNumber)
            orderItem = getParcelable("orderItem")

            ImageLoader.load(this@SelectAfterSaleActivity,
                "http://media.shop.example" + orderItem?.productImg,findViewById(R.id.iv_img))
            findViewById<TextView>(R.id.tv_desc).text=orderItem?.productName
            // The price text is the currency value followed directly by the price, with no
            // separator.
            findViewById<AppCompatTextView>(R.id.tv_price).text=currencyValue+ orderItem?.productPrice
            findViewById<AppCompatTextView>(R.id.tv_qty).text = orderItem?.productNum.toString()

        }
    }


    @ExperimentalCoroutinesApi
    override fun initView() {

        setupToolbar(findViewById(R.id.toolbar), true,getString(R.string.select_after_sales_type))


        findViewById<RecyclerView>(R.id.rv).apply {

            addItemDecoration(SpaceItemDecoration(this@SelectAfterSaleActivity))
        }

        afterSaleTypeAdapter.bindToRecyclerView(findViewById(R.id.rv))
        // Address, paymentId, storeId and storeName are not stored in fields; they are read from
        // the intent when the click happens and passed on unchanged.
        afterSaleTypeAdapter.setOnItemClickListener { _, _, position ->
            val type = afterSaleTypeAdapter.data[position]
            startActivity<AfterSaleActivity>(
                "AfterSaleType" to type,
                "address" to intent.extras?.getParcelable<Parcelable>("address"),
                "orderItem" to orderItem,
                "currencyValue" to currencyValue,
                "orderNumber" to orderNumber,
                "paymentId" to intent.extras?.getString("paymentId"),
                "storeId" to intent.extras?.getString("storeId"),
                "storeName" to intent.extras?.getString("storeName")
            )
        }


        // Finishing on this tag takes the type picker off the back stack once an
        // AfterSaleSubmitEvent is posted.
        receiveTag(false,arrayOf("AfterSaleSubmitEvent")){
            finish()
        }
    }

    override fun startObserve() {

        viewModel.apply {
            // addData appends, so repeated results are added to the existing list rather than
            // replacing it.
            mAfterSaleType.observe(this@SelectAfterSaleActivity, androidx.lifecycle.Observer {
                dialog.dismiss()
                afterSaleTypeAdapter.addData(it)
            })


            mMsg.observe(this@SelectAfterSaleActivity, androidx.lifecycle.Observer {
                dialog.dismiss()
                Toast.makeText(this@SelectAfterSaleActivity,it,Toast.LENGTH_SHORT).show()
            })
        }
    }


}
