/*
 * Shows the complaint passed in the intent under the "complaint" key as read-only text fields,
 * plus a list of its attached pictures. Tapping a picture opens ImageBrowseActivity in view-only
 * mode, starting at that picture.
 */
package com.mitanix.dx.view.me.order

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import com.mitanix.dx.model.Complaint
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.other.toDateString
import kotlinx.android.synthetic.main.activity_complaint_detail.*
import org.jetbrains.anko.startActivity

/**
 * 投诉详情
 */
class ComplaintDetailActivity : BaseActivity() {

    private var complaint: Complaint? = null

    private val picAdapter by lazy { PicAdapter(arrayListOf()) }

    override fun getLayoutId(): Int = R.layout.activity_complaint_detail

    override fun initData() {
        intent.extras?.let { complaint = it.getParcelable("complaint") }
        complaint?.run {
            tv_accuse.text = accuseNumber
            tv_order.text = orderNumber
            tv_seller.text = storeName
            tv_reason.text = reason
            tv_status.text = status
            tv_remarks.text = remarks
            // time is multiplied by 1000 before toDateString, so a stored 1500 is formatted as
            // 1500000.
            tv_time.text = (time * 1000).toDateString()

            // With no pictures only the tv_other label is hidden, and the adapter keeps its empty
            // list.
            if (imgs.isNullOrEmpty()) tv_other.setVisible(false) else picAdapter.setNewData(imgs)
        }
    }

    override fun initView() =
            toolbar.setupToolbar(true, getString(R.string.complaint_detail)).run {
                picAdapter.bindToRecyclerView(rv)
                // The browser gets the tapped index and the adapter's whole list, and delete false
                // keeps its delete button invisible.
                picAdapter.setOnItemClickListener { _, _, position -> startActivity<ImageBrowseActivity>("position" to position, "delete" to false, "pics" to picAdapter.data) }
                Unit
            }
}
