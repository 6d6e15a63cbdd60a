/*
 * Lets the user pick one wish list in a centered popup, or open CreateWishListPopup to make a new
 * one. setData fills the adapter and records whether any list exists. onCreate then shows either
 * the list or the hint, so setData must run before the popup is created.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context

import com.mitanix.dx.R
import com.mitanix.dx.model.WishList
import com.mitanix.dx.other.send
import com.mitanix.dx.other.click
import com.mitanix.dx.other.setVisible
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.popup_select_wish_list.view.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

class SelectWishListPopup(context: Context) : CenterPopupView(context) {
  private val selectWishListAdapter by lazy { SelectWishListAdapter() }

  /**
   * This is set only by setData, and stays false for an empty list so the hint is shown.
   */
  private var isShowRv = false

  override fun getImplLayoutId() = R.layout.popup_select_wish_list
  @ExperimentalCoroutinesApi
  override fun onCreate() {
    super.onCreate()
    if (isShowRv)
      rv.setVisible(true)
    else
      tv_hint.setVisible(true)
    selectWishListAdapter.bindToRecyclerView(rv)
    selectWishListAdapter.setOnItemClickListener { _, _, position ->
      send(selectWishListAdapter.data[position].id, "SelectWishListPopupEvent")
      dismiss()
    }
    tv_new.click {
      XPopup.Builder(context).asCustom(CreateWishListPopup(context)).show()
      dismiss()
    }
    iv_close.click { dismiss() }
  }

  fun setData(data: List<WishList>) {
    isShowRv = if (data.isEmpty()) {
      false
    } else {
      selectWishListAdapter.setNewData(data)
      true
    }
  }
}
