/*
 * Validates a sign-up form and hands email, password and names to UserViewModel.register behind a
 * progress dialog. On mRegisterUser it stores the entered values in Preference-backed properties,
 * passes the returned userId to setCustomerId and closes the screen. On mMsg it dismisses the
 * dialog and toasts the message. The form fields are read again on success, so they must still
 * hold what was submitted.
 */
package com.mitanix.dx.view.me

import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod

import androidx.lifecycle.Observer

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.click
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.vm.UserViewModel

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.toast

class RegisterActivity : BaseVMActivity<UserViewModel>() {

    /**
     * Delegated to Preference under key "email" with an empty-string default; assigned only in the
     * success observer.
     */
    private var email: String by Preference("email", "")

    internal var firstName: String by Preference("first_name", "")

    internal var lastName: String by Preference("last_name", "")


    private var username: String by Preference("username", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }


    override fun initView() {

        initToolbar(toolbar, true, getString(R.string.register))

        // The second part of the hint is a colored link, which only responds to taps because
        // movementMethod is set to LinkMovementMethod below.
        var str: String = getString(R.string.register_hint1) + " <font color='#0086DC'><a href=\"http://www.shop.example/page-Conditions\">" + getString(R.string.register_hint2) + "</a></font>"

        // The mode-flag overload of Html.fromHtml exists from API 24 (N); older devices use the
        // single-argument form.
        tv_hint.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
            else Html.fromHtml(str)
        tv_hint.movementMethod = LinkMovementMethod.getInstance()

        // Checks run in a fixed order and stop at the first failure, so only one error shows at a
        // time: email and password errors go on the fields, name errors are toasts.
        btn_login.click {
            var email = et_email.text.toString().trim()
            var password = et_password.text.toString().trim()
            var firstName = et_first_name.text.toString().trim()
            var lastName = et_last_name.text.toString().trim()

            if (email.isEmpty()) {
                et_email.error = getString(R.string.email_not_empty)
                return@click
            }

            if (!Constant.emailMatchStr.matches(email)) {
                et_email.error = getString(R.string.please_enter_email)
                return@click
            }


            if (password.isEmpty()) {
                et_password.error = getString(R.string.password_not_empty)
                return@click
            }

            // A trimmed password of five characters such as "abcde" is rejected; six passes.
            if (password.length < 6) {
                et_password.error = getString(R.string.password_length_invalid)
                return@click
            }

           if (firstName.isEmpty()){
               toast(R.string.please_enter_first_name)
               return@click
           }
            if (lastName.isEmpty()){
                toast(R.string.please_enter_last_name)
                return@click
            }

            dialog.show()

            mViewModel.register(email,password,firstName,lastName)
        }
    }


    override fun startObserve() {

        mViewModel.apply {

            mRegisterUser.observe(this@RegisterActivity, Observer {
                dialog.dismiss()
                // These assignments target the class properties, not the click handler's locals.
                email = et_email.text.toString().trim()
                setCustomerId(it.userId)
                firstName = et_first_name.text.toString().trim()
                lastName = et_last_name.text.toString().trim()
                // Names are joined with no separator, so "Ann" and "Lee" give "AnnLee".
                username = firstName + lastName
                finish()
            })

            mMsg.observe(this@RegisterActivity, Observer {
                dialog.dismiss()
                toast(it)
            })
        }
    }

    override fun initData() {
    }
}
