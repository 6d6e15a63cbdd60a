/*
 * Shows the user's wish lists and lets them open, rename, delete or create a list. Each action
 * shows the base class's dialog and calls a UserViewModel method, and the observers set up in
 * startObserve later hide it and update the adapter. groupName carries the name of a pending
 * rename or create from the request to its result, since the rename result only reports the list's
 * position.
 */
package com.mitanix.dx.view.me

import android.text.InputType
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.view.widget.pop.CreateWishListPopup
import com.mitanix.dx.vm.UserViewModel
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_wish.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity

class WishActivity : BaseVMActivity<UserViewModel>() {
    private val wishAdapter: WishAdapter by lazy { WishAdapter() }
    private var groupName = ""
    override fun getLayoutId(): Int = R.layout.activity_wish

    override fun initData() {
        // The first load is not started by a swipe, so the refresh spinner is switched on here;
        // the mWishList and mMsg observers switch it off.
        swipeRefreshLayout.isRefreshing = true
        mViewModel.getWishList()
    }

    @ExperimentalCoroutinesApi
    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.wish_list))
        swipeRefreshLayout.setOnRefreshListener {
            mViewModel.getWishList()
        }
        wishAdapter.bindToRecyclerView(recyclerView)
        wishAdapter.setOnItemClickListener { _, _, position ->
            val wish = wishAdapter.data[position]
            startActivity<WishDetailActivity>(
                "id" to wish.id, "name" to wish.name
            )
        }

        wishAdapter.setOnItemChildClickListener { _, view, position ->
            val wish = wishAdapter.data[position]
            val textList =
                arrayOf(getString(R.string.rename), getString(R.string.delete))
            // The choice index follows the order of textList: 0 is rename, and any other index
            // deletes.
            XPopup.Builder(this).hasShadowBg(false).atView(view).offsetX(10)
                .asAttachList(textList, null) { index, _ ->
                    if (index == 0) {
                        MaterialDialog(this).show {
                            title(R.string.rename)
                            input(hint = wish.name, inputType = InputType.TYPE_CLASS_TEXT) { _, name ->
                                if(name.isNotEmpty()) {
                                    dialog.show()
                                    // Saved before the request because the mUpdateWishList
                                    // observer gets only the position and copies this name into
                                    // the item.
                                    groupName = name.toString()
                                    mViewModel.updateWishList(wish.id, name.toString(), position)
                                }
                            }
                            positiveButton(R.string.sure)
                        }
                    } else {
                        dialog.show()
                        mViewModel.deleteWishList(wish.id, position)
                    }
                }.show()
        }


        tv_new.click {
            XPopup.Builder(this).asCustom(CreateWishListPopup(this)).show()
        }

        // Reload the lists when a product was removed from one of them
        receiveTag(false, "WishListProductDeleteEvent") {
            mViewModel.getWishList()
        }

        // The popup sends the name of the list to create
        receive<String>(false, "CreateWishListPopupEvent") {
            // The event is ignored unless this activity is at least RESUMED, so an instance that
            // is not in the foreground creates nothing.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@receive
            this@WishActivity.groupName = it
            mViewModel.addWishList(groupName)
        }
    }

    override fun startObserve() {
        mViewModel.run {
            mWishList.observe(this@WishActivity, Observer {
                dialog.dismiss()
                swipeRefreshLayout.isRefreshing = false
                wishAdapter.setNewData(it)
            })
            // The emitted value is passed straight to wishAdapter.remove, so the row is removed
            // from the adapter without reloading the lists.
            mDelWishList.observe(this@WishActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@WishActivity, R.string.delete_success, Toast.LENGTH_SHORT)
                    .show()
                wishAdapter.remove(it)
            })
            mUpdateWishList.observe(this@WishActivity, Observer {
                dialog.dismiss()
                // The emitted value is used as an adapter index, so it must still match the row
                // that was renamed.
                val wish = wishAdapter.data[it]
                wish.name = groupName
                wishAdapter.notifyItemChanged(it)
            })
            mAddWish.observe(this@WishActivity, Observer {
                // The emitted value is not used; the whole list is reloaded so the new list
                // appears.
                mViewModel.getWishList()
            })
            // This is the only observer that shows the emitted message, and it also stops the
            // dialog and the spinner.
            mMsg.observe(this@WishActivity, Observer {
                dialog.dismiss()
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(this@WishActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }

}
