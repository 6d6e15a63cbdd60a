/*
 * Shows a paged, pull-to-refresh list of notifications of one type, loaded through UserViewModel
 * in pages of 20. Refresh and load-more both call getNotificationList. The shared isRefresh flag
 * tells the mNotifications observer whether to replace the list or append to it. Tapping an item
 * marks it read through setRead and opens a product, a category list or a web page. The mSetRead
 * observer then updates the row stored in pos.
 */
package com.mitanix.dx.view.me

import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.vm.UserViewModel
import kotlinx.android.synthetic.main.fragment_notification.*
import org.jetbrains.anko.startActivity

class NotificationFragment : BaseVMFragment<UserViewModel>(){
    private val notificationAdapter by lazy { NotificationAdapter() }
    /**
     * Notification type read from the fragment arguments and sent with every page request; it
     * stays empty when the argument is absent.
     */
    var type: String = ""
    /**
     * Index of the last tapped item, which the mSetRead observer reads later, so it refers to the
     * most recent tap.
     */
    var pos: Int = 0
    var isRefresh = true


    override fun initView() {
        swipeRefreshLayout.setOnRefreshListener {
            isRefresh = true
            // Load-more is switched off while a refresh runs, so the two requests do not overlap;
            // the mNotifications observer switches it back on.
            notificationAdapter.setEnableLoadMore(false)
            mViewModel.getNotificationList(1, type)
        }
        notificationAdapter.bindToRecyclerView(rv)
        notificationAdapter.setOnLoadMoreListener({
            isRefresh = false
            // Page size is 20, so with 40 items loaded the next request is for page 40 / 20 + 1 =
            // 3.
            val page = (notificationAdapter.data.size / 20) + 1
            mViewModel.getNotificationList(page, type)
        }, rv)

        notificationAdapter.setOnItemClickListener { _, _, position ->
            val item = notificationAdapter.data[position]
            pos = position
            mViewModel.setRead(item.id)
            when (item.type) {//1商品 2分类 3专题
                1 -> activity?.startActivity<DetailActivity>("spu" to item.complexId)
                2 -> activity?.startActivity<ProductListActivity>(
                        "spu" to item.complexId,
                        "type" to 0,
                        "title" to item.className
                )
                3 -> activity?.startActivity<OtherWebActivity>("url" to item.activityUrl)
            }
        }
    }

    /**
     * Nothing is loaded when the fragment has no arguments.
     */
    override fun lazyLoad() {
        arguments?.let {
            type = it.getString("type") ?: ""
            swipeRefreshLayout.isRefreshing = true
            mViewModel.getNotificationList(1, type)
        }
    }


    override fun initImmersionBar() {
    }

    override fun startObserve() {
        mViewModel.mNotifications.observe(this, Observer {
            dialog?.dismiss()
            swipeRefreshLayout.isRefreshing = false
            if (isRefresh) notificationAdapter.setEnableLoadMore(true)
            if (isRefresh) notificationAdapter.replaceData(it) else notificationAdapter.addData(it)
            // A page shorter than 20 means there is no more data; isRefresh is passed as
            // loadMoreEnd's gone flag.
            if (it.size < 20) notificationAdapter.loadMoreEnd(isRefresh)
            else notificationAdapter.loadMoreComplete()
            if (notificationAdapter.data.isEmpty()) notificationAdapter.setEmptyView(R.layout.layout_empty_notification, rv)
        })
        mViewModel.mSetRead.observe(this, Observer {
            notificationAdapter.data[pos].isRead = 1
            notificationAdapter.notifyItemChanged(pos)
        })
        mViewModel.mMsg.observe(this, Observer {
            dialog?.dismiss()
            swipeRefreshLayout.isRefreshing = false
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })
    }

    override fun getLayoutResId(): Int =R.layout.fragment_notification
}
