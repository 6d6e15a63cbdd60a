/*
 * Loads and lists the package trace for the tracking number given in the intent. initData shows
 * the progress dialog and asks OrderViewModel for the trace. startObserve dismisses the dialog
 * when either reply arrives: mTracking results are appended to the list, and an mMsg message is
 * shown as a toast.
 */
package com.mitanix.dx.view.me.order

import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.vm.OrderViewModel
import kotlinx.android.synthetic.main.activity_logistics_info.*

/**
 * 物流信息
 */
class LogisticsInfoActivity : BaseVMActivity<OrderViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_logistics_info

    private val logisticsInfoAdapter by lazy { LogisticsInfoAdapter().apply { bindToRecyclerView(rv) } }

    override fun initData() {
        // A missing extra becomes an empty string, and the request is still made with it.
        val trackingNumber = intent.getStringExtra("trackingNumber") ?: ""
        dialog.show()
        viewModel.getPackageTrace(trackingNumber)
    }

    override fun initView() {
        toolbar.setupToolbar(true, getString(R.string.logistics_info))
    }

    override fun startObserve() {
        viewModel.run {
            mTracking.observe(this@LogisticsInfoActivity, Observer {
                dialog.dismiss()
                logisticsInfoAdapter.addData(it)
            })

            mMsg.observe(this@LogisticsInfoActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@LogisticsInfoActivity, it, Toast.LENGTH_SHORT).show()
            })

        }
    }
}
