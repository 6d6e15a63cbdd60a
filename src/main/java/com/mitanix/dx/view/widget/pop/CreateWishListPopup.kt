/*
 * Centered popup that asks for a wish list name. Save stays enabled only while the field has text.
 * Tapping Save passes the trimmed name to send, tagged CreateWishListPopupEvent, and then
 * dismisses. The close icon dismisses without sending.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context
import com.mitanix.dx.R
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.mitanix.dx.other.setTextChangeListener
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.popup_create_wish_list.view.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * 创建收藏夹
 */
class CreateWishListPopup(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.popup_create_wish_list
    }

    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()
        et_name.run {
            setTextChangeListener {
                // The qualifier is needed because inside et_name.run the receiver is the EditText,
                // so a bare tv_save would resolve against it.
                this@CreateWishListPopup.tv_save.isEnabled = it.isNotEmpty()
            }
        }
        tv_save.click {
            send(et_name.text.toString().trim(), "CreateWishListPopupEvent")
            dismiss()
        }
        iv_close.click {
            dismiss()
        }
    }
}
