/*
 * Centred popup that only inflates the center_loading layout and adds no behaviour of its own.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context
import com.mitanix.dx.R
import com.lxj.xpopup.core.CenterPopupView

class LoadingPopupView(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.center_loading
    }
}
