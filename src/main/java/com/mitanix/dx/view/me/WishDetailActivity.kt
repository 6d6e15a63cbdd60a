/*
 * Shows the products in one wish list group and lets the user delete them. initData reads the
 * group id and title from the intent extras and starts the first load with the refresh spinner
 * showing. Pulling to refresh reloads the same group. Results arrive through the view model's
 * LiveData observers, which stop the busy indicators and update the adapter. On delete, the row
 * position goes out with the request and comes back through mDelWish, so the matching row is
 * removed.
 */
package com.mitanix.dx.view.me

import androidx.lifecycle.Observer

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.vm.UserViewModel

import kotlinx.android.synthetic.main.activity_wish_detail.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class WishDetailActivity : BaseVMActivity<UserViewModel>() {

    private val viewedAdapter by lazy { ViewedAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_wish_detail

    /**
     * Stays 0 when the intent carries no extras, and that 0 is then sent as the group id.
     */
    private var groupId = 0

    override fun initData() {
        val extras = intent.extras
        if (extras != null) {
            groupId = extras.getInt("id")
            val name = extras.getString("name")
            initToolbar(toolbar, true, name ?: "")
        }
        swipeRefreshLayout.isRefreshing = true
        mViewModel.getWishListProduct(groupId)
    }

    override fun initView() {

        swipeRefreshLayout.setOnRefreshListener {
            mViewModel.getWishListProduct(groupId)
        }

        viewedAdapter.apply {
            bindToRecyclerView(recyclerView)
            setOnItemClickListener { _, _, i ->
                startActivity<DetailActivity>("spu" to data[i].id)
            }
            setOnItemChildClickListener { _, v, i ->
                val product = data[i]
                when (v.id) {
                    R.id.iv_delete -> {
                        dialog.show()
                        // The position i is passed along with the product id; the mDelWish
                        // observer feeds the returned value to remove, so it must still match the
                        // adapter row.
                        mViewModel.delWish(product.id.toString(), i)
                    }
                }
            }
        }
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.apply {
            mWishListProduct.observe(this@WishDetailActivity, Observer {
                dialog.dismiss()
                swipeRefreshLayout.isRefreshing = false
                viewedAdapter.replaceData(it)
                // Checked after the data is replaced, so the empty view is attached only when a
                // load returns no products.
                if (viewedAdapter.data.isEmpty()) {
                    viewedAdapter.setEmptyView(R.layout.layout_empty_wish, recyclerView)
                }
            })
            mDelWish.observe(this@WishDetailActivity, Observer {
                dialog.dismiss()
                toast(R.string.delete_success)
                viewedAdapter.remove(it)
                sendTag("WishListProductDeleteEvent")
            })
            // Failure path: clears both the dialog and the spinner, since either a load or a
            // delete may have started them, then shows the message.
            mMsg.observe(this@WishDetailActivity, Observer {
                dialog.dismiss()
                swipeRefreshLayout.isRefreshing = false
                toast(it)
            })
        }
    }
}
