/*
 * Shows and changes the email subscription state through one checkbox. The current state is
 * requested on start and shown as checked only when mSubscribe delivers 1. A click reads the
 * checkbox's state at that moment and calls addSubscribe when it is checked, or cancelSubscribe
 * otherwise. Every response, including mMsg, dismisses the loading dialog, and mMsg also shows a
 * toast.
 */
package com.mitanix.dx.view.me.setting

import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.vm.UserViewModel
import kotlinx.android.synthetic.main.activity_email_setting.*

class EmailSettingActivity : BaseVMActivity<UserViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_email_setting
    }


    override fun initData() {
        dialog.show()
        mViewModel.subscribe()
    }


    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.email_setting))
        cb.click {
            if (cb.isChecked) {
                dialog.show()
                mViewModel.addSubscribe()
            } else {
                dialog.show()
                mViewModel.cancelSubscribe()
            }
        }
    }


    override fun startObserve() {
        mViewModel.mSubscribe.observe(this, Observer {
            dialog.dismiss()
            // Any value other than 1 leaves the box unchecked.
            cb.isChecked = it == 1
        })
        // Add and cancel results only close the dialog; the checkbox keeps the state the click
        // left it in.
        mViewModel.mAddSubscribe.observe(this, Observer {
            dialog.dismiss()
        })
        mViewModel.mCancelSubscribe.observe(this, Observer {
            dialog.dismiss()
        })
        mViewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }

}
