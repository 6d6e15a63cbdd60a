/*
 * Lets the user replace the account email. The save button is enabled only while both email fields
 * match Constant.emailMatchStr and equal each other, and the password is length-checked on save.
 * Saving shows the dialog and calls mViewModel.changeEmail, and either LiveData observer dismisses
 * it. On success the new email is stored in oldEmail and the activity finishes with RESULT_OK.
 */
package com.mitanix.dx.view.me

import android.app.Activity
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

import androidx.lifecycle.Observer

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.click
import com.mitanix.dx.other.colorCompat
import com.mitanix.dx.other.setOnTextChangedListener
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.vm.UserViewModel

import kotlinx.android.synthetic.main.activity_change_email.*

import org.jetbrains.anko.textColor

class ChangeEmailActivity : BaseVMActivity<UserViewModel>() {
    /**
     * Accessed through the Preference delegate under key "email" with an empty default. It is
     * shown as the current address and overwritten after a successful change.
     */
    private var oldEmail: String by Preference("email", "")

    override fun getLayoutId() = R.layout.activity_change_email

    override fun initData() {

    }

    override fun initView() {
        setupToolbar(toolbar, true, getString(R.string.change_email_address))
        tv_old.text = oldEmail
        //邮箱
        et_new.setOnFocusChangeListener { _, isFocused ->
            tv_new.textColor = colorCompat(if (isFocused) R.color.colorPrimary else R.color.Grey600)
            // Moving the cursor to the end on focus lets the user continue from what is already
            // typed.
            if (isFocused) {
                et_new.setSelection(et_new.text!!.length)
            }
        }
        //确认邮箱
        et_confirm.setOnFocusChangeListener { _, isFocused ->
            tv_confirm.textColor =
                colorCompat(if (isFocused) R.color.colorPrimary else R.color.Grey600)
            if (isFocused) {
                et_confirm.setSelection(et_confirm.text!!.length)
            }
        }
        //密码
        et_pwd.setOnFocusChangeListener { _, isFocused ->
            tv_pwd.textColor = colorCompat(if (isFocused) R.color.colorPrimary else R.color.Grey600)
            if (isFocused) {
                et_pwd.setSelection(et_pwd.text.length)
            }
        }
        // Each edit re-decides the save button. It is enabled only when this text matches the
        // pattern and equals the trimmed confirmation text, so a matching pair typed in either
        // order enables it.
        et_new.setOnTextChangedListener {
            if (!Constant.emailMatchStr.matches(it)) {
                et_new.error = getString(R.string.please_enter_email)
                tv_save.isEnabled = false
            } else {
                val second = et_confirm.text.toString().trim()
                if (if (it == second) Constant.emailMatchStr.matches(it) else false) {
                    tv_save.isEnabled = true
                } else {
                    tv_save.isEnabled = false
                }
            }
        }

        // This mirrors the check above with the fields swapped, because whichever field was edited
        // last decides the button state.
        et_confirm.setOnTextChangedListener {
            if (!Constant.emailMatchStr.matches(it)) {
                et_confirm.error = getString(R.string.please_enter_email)
                tv_save.isEnabled = false
            } else {
                val second = et_new.text.toString().trim()
                if (if (it == second) Constant.emailMatchStr.matches(it) else false) {
                    tv_save.isEnabled = true
                } else {
                    tv_save.isEnabled = false
                }
            }
        }
        // The email pair is not checked again here. The enabled state set by the text listeners is
        // what keeps an invalid or mismatched pair from being sent.
        tv_save.click {
            val newEmail = et_new.text.toString().trim()
            val pwd = et_pwd.text.toString().trim()
            if (pwd.isEmpty()) {
                et_pwd.error = getString(R.string.password_not_empty)
                return@click
            }
            // An empty password and one of 1 to 5 characters get different errors. Only 6 or more
            // characters reach the request.
            if (pwd.length < 6) {
                et_pwd.error = getString(R.string.password_length_invalid)
                return@click
            }
            // The dialog is dismissed only in the mChangeEmail or mMsg observers.
            dialog.show()
            mViewModel.changeEmail(pwd, newEmail)
        }
    }

    override fun startObserve() {
        mViewModel.run {
            mChangeEmail.observe(this@ChangeEmailActivity, Observer {
                dialog.dismiss()
                oldEmail = it
                Toast.makeText(this@ChangeEmailActivity, R.string.submit_success, LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            })
            // After a message the screen stays open with its inputs kept, so the user can retry.
            mMsg.observe(this@ChangeEmailActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@ChangeEmailActivity, it, LENGTH_SHORT).show()
            })
        }
    }
}
