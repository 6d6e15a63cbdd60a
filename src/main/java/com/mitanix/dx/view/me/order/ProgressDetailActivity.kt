/*
 * Shows the progress timeline of one after-sale request. initData takes afterSaleId from the
 * intent extras, shows the loading dialog and asks OrderViewModel for the progress. startObserve
 * either hands the result to ProgressDetailAdapter or shows the message as a toast, and closes the
 * dialog in both cases. initView sets up the toolbar, attaches a dot-timeline decoration to the
 * RecyclerView and binds the adapter to it.
 */
package com.mitanix.dx.view.me.order

import android.graphics.Color
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.AfterSaleProgress
import com.mitanix.dx.vm.OrderViewModel
import com.vivian.timelineitemdecoration.itemdecoration.DotItemDecoration
import com.vivian.timelineitemdecoration.itemdecoration.SpanIndexListener

/*
 *
 * 售后进度详情
 */
class ProgressDetailActivity :BaseVMActivity<OrderViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_progress_detail

    private val progressDetailAdapter    by lazy {
        ProgressDetailAdapter()
    }

    override fun initData() {
        // Without extras no request is sent and the dialog never opens; a missing afterSaleId
        // reads as 0 through Bundle.getInt.
        intent.extras?.also {
            dialog.show()
            viewModel.getAfterSaleProgress(it.getInt("afterSaleId"))
        }
    }


    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar), true,getString(R.string.progress_detail))

        // Vertical timeline decoration that draws red dots and a red line beside the items, plus
        // an END label.
        val viewTypeItemDecoration = DotItemDecoration.Builder(this)
            .setOrientation(1)
            .setItemStyle(0)
            .setTopDistance(10f)
            .setItemInterVal(10f)
            .setItemPaddingLeft(1f)
            .setItemPaddingRight(1f)
           .setDotColor(Color.RED)
            .setDotRadius(3)
           .setDotPaddingTop(0)
            .setDotInItemOrientationCenter(false)
           .setLineColor(Color.RED)
            .setLineWidth(1F)
            .setEndText("END")
            .setTextColor(Color.BLACK)
            .setTextSize(10f)
            .setDotPaddingText(2f)
            .setBottomDistance(40f)
            .create()

        // Each time the decoration reports a span index change for an item view, that view gets
        // the bg_red_tv2 background.
        viewTypeItemDecoration.setSpanIndexListener(object : SpanIndexListener {
            override fun onSpanIndexChange(itemView: View, changedIndex: Int) {
                itemView.setBackgroundResource(R.drawable.bg_red_tv2)
            }
        })

        findViewById<RecyclerView>(R.id.rv).apply {
            setHasFixedSize(true)
            addItemDecoration(viewTypeItemDecoration)

        }

        progressDetailAdapter.apply {
            bindToRecyclerView(findViewById(R.id.rv))

        }
    }

    override fun startObserve() {
        viewModel.apply {

            // addData appends to the list, so a second emission puts its entries after the first
            // ones rather than replacing them.
            mAfterSaleProgress.observe(this@ProgressDetailActivity, androidx.lifecycle.Observer {
                dialog.dismiss()
                progressDetailAdapter.addData(it)
            })

            mMsg.observe(this@ProgressDetailActivity, androidx.lifecycle.Observer {
                dialog.dismiss()
                Toast.makeText(this@ProgressDetailActivity,it,Toast.LENGTH_SHORT).show()
            })

        }
    }
}
