/*
 * Shows one after-sale request. initData asks the view model for details using extras from the
 * launching screen, and startObserve fills the views when the detail arrives or shows a message on
 * failure. The loading dialog opened in initData is closed by either observer. Status, type and
 * time come from intent extras, while product and address data come from the response. Taps open
 * the progress screen, product detail or the browser chat page, or copy the service number.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.click
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.vm.OrderViewModel
import kotlinx.android.synthetic.main.activity_after_sale_detail.*
import org.jetbrains.anko.startActivity

class AfterSaleDetailActivity : BaseVMActivity<OrderViewModel>() {
    /**
     * Read from extras, then shown as the service number and passed to the progress and chat
     * pages.
     */
    private var afterSaleId = 0
    /**
     * Stays 0 until the detail arrives, so a product tap before then passes spu 0.
     */
    private var productId = 0
    private var currencyValue = ""
    private var username by Preference("username", "")
    private var customerId by Preference("customer_id", "")
    override fun getLayoutId(): Int = R.layout.activity_after_sale_detail

    /**
     * Nothing is requested when the activity is started without extras.
     */
    override fun initData() {
        val extras = intent.extras
        if (extras!=null){
            currencyValue = extras.getString("currencyValue","")
            afterSaleId = extras.getInt("afterSaleId")
            dialog.show()
            viewModel.getAfterSaleDetail(extras.getString("orderId",""))
        }
    }

    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.service_order_details))
        tv_status.click { startActivity<ProgressDetailActivity>("afterSaleId" to afterSaleId) }
        cl.click { startActivity<DetailActivity>("spu" to productId) }
        tv_service.click {
            // Built from the API base URL, with the customer, user name and service id as query
            // parameters.
            val uri = Uri.parse("${RetrofitHelper.baseUrl()}client.html?customer_id=$customerId&user_name=$username&afterSaleId=$afterSaleId")
            startActivity(Intent(Intent.ACTION_VIEW,uri))
        }
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        tv_copy.setOnClickListener {
            val s = tv_num.text.toString().trim()
            val clipData = ClipData.newPlainText("text", s)
            cm.setPrimaryClip(clipData)
            Toast.makeText(this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show()
        }
    }
    @SuppressLint("SetTextI18n")
    override fun startObserve() {
        viewModel.mAfterSaleDetail.observe(this, Observer {
            dialog.dismiss()
            content.setVisible(true)
            // Only the first item of the response is shown.
            val item = it.items[0]
            tv_status.text = intent.extras?.getString("statusStr","")
            ImageLoader.load(this, "http://img.storefront.example" + item.productImg, iv_img)
            tv_desc.text = item.productName
            tv_price.text = currencyValue + item.productPrice
            tv_qty.text = item.productNum.toString()
            tv_num.text = afterSaleId.toString()
            // addTime is in seconds, and multiplying by 1000 gives milliseconds, so 5 becomes
            // 5000. A missing extra yields 0.
            val time = intent.extras?.getLong("addTime",0) ?: 0L
            tv_time.text = toDateString(time *1000)
            tv_type.text = intent.extras?.getString("typeStr","")
            tv_contact.text = it.address.firstName + " " + it.address.lastName
            // Phone is preferred, and mobile is used when phone is empty.
            tv_phone.text = if (it.address.phone.isNotEmpty()) it.address.phone else it.address.mobile
            tv_address.text = it.address.country + " " + it.address.province + " " + it.address.city + " " + it.address.street1 + " " + it.address.street2
            productId = item.productId
        })
        viewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }
}
