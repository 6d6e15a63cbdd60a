/*
 * A settings screen with one switch that controls whether viewed products are recorded; the choice
 * is stored under the "viewed" preference.
 */
package com.mitanix.dx.view.me

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.vm.ViewedViewModel

import kotlinx.android.synthetic.main.activity_viewed_setting.*

class ViewedSettingActivity : BaseVMActivity<ViewedViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_viewed_setting

    // Reads and writes go through the stored preference, which defaults to true, so recording
    // stays on until the user switches it off.
    private var viewed by Preference("viewed", true)

    override fun initData() {

    }

    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.viewed))
        switchCompat.isChecked = viewed
        switchCompat.click {
            // The new switch state is saved on every tap; turning recording off clears the history.
            viewed = switchCompat.isChecked
            if (!switchCompat.isChecked) {
                mViewModel.deleteAll()
            }
        }

    }

}
