/*
 * Lets a user reset a forgotten password by email: first request a verification code, then submit
 * that code with a new password. The code button checks the email, disables itself, shows the
 * loading dialog and calls passwordFind. The view model answers on mTempId, which stores the id,
 * shows the hint and starts a countdown job. Submitting checks every field and refuses until
 * tempId is set, then calls changPwd. A success on mChangPwd closes the screen, and a message on
 * mMsg makes the code button clickable again.
 */
package com.mitanix.dx.view.me

import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.click
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.vm.UserViewModel
import kotlinx.android.synthetic.main.activity_forgot_pwd.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForgotPwdActivity : BaseVMActivity<UserViewModel>() {
    /**
     * Delegated to Preference under the key "email" with an empty default, and only read here to
     * prefill the email field.
     */
    private var email by Preference("email", "")
    /**
     * Countdown coroutine; while it is active, clicks on the code button are ignored, and
     * onDestroy cancels it.
     */
    var job: Job? = null
    /**
     * Stays 0 until mTempId delivers an id, and the submit button refuses to call changPwd while
     * it is 0.
     */
    var tempId = 0

    override fun getLayoutId(): Int = R.layout.activity_forgot_pwd

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar, true, getString(R.string.pwd_reset))
        findViewById<EditText>(R.id.et_email).setText(email)
        findViewById<TextView>(R.id.btn_verified).click {
            // This is true both for a null job (no code requested yet) and for a finished
            // countdown.
            if (job?.isActive != true) {
                var mEmail = et_email.text.toString().trim()
                if (mEmail.isEmpty()) {
                    et_email.error = getString(R.string.email_not_empty)
                    return@click
                }
                if (!Constant.emailMatchStr.matches(mEmail)) {
                    et_email.error = getString(R.string.please_enter_email)
                    return@click
                }
                // The button stays unclickable until a refusal or the end of the 120-second
                // countdown makes it clickable again.
                it.isClickable = false
                dialog.show()
                mViewModel.passwordFind(et_email.text.toString())
            }
        }
        findViewById<TextView>(R.id.btn_sure).click {
            var mEmail = et_email.text.toString().trim()
            if (mEmail.isEmpty()) {
                et_email.error = getString(R.string.email_not_empty)
                return@click
            }
            if (!Constant.emailMatchStr.matches(mEmail)) {
                et_email.error = getString(R.string.please_enter_email)
                return@click
            }
            var code = et_verified.text.toString().trim()
            if (code.isEmpty()) {
                et_verified.error = getString(R.string.must_input)
                return@click
            }
            // Code and password are measured after trimming: "12345" fails the exact-6 check,
            // while " 123456 " passes.
            if (code.length != 6) {
                et_verified.error = getString(R.string.digits_6)
                return@click
            }
            var pwd = et_new_pwd.text.toString().trim()
            if (pwd.isEmpty()) {
                et_new_pwd.error = getString(R.string.password_not_empty)
                return@click
            }
            if (pwd.length < 6) {
                et_new_pwd.error = getString(R.string.password)
                return@click
            }
            if (tempId == 0) {
                Toast.makeText(this, R.string.email_get_code, Toast.LENGTH_SHORT).show()
                return@click
            }
            dialog.show()
            mViewModel.changPwd(tempId, mEmail, code, pwd)
        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is created by hand and not tied to this activity, so without this the loop
        // would keep writing to the button after the screen is gone.
        job?.cancel()
    }

    @SuppressLint("SetTextI18n")
    override fun startObserve() {
        mViewModel.mTempId.observe(this) {
            dialog.dismiss()
            tempId = it
            tv_hint.setVisible(true)
            // Countdown before a new code can be requested
            job = CoroutineScope(Dispatchers.Main).launch {
                // Shows "120 s" down to "1 s", one second apart, then restores the label and
                // clickability about 120 seconds after the id arrived.
                for (i in 120 downTo 1) {
                    findViewById<TextView>(R.id.btn_verified).text = "$i s"
                    delay(1000)
                }
                findViewById<TextView>(R.id.btn_verified).text = getString(R.string.get_code)
                findViewById<TextView>(R.id.btn_verified).isClickable = true
            }
        }
        mViewModel.mChangPwd.observe(this) {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            finish()
        }
        // A refusal hides the dialog and makes the button clickable again without starting a
        // countdown, so the user can retry at once.
        mViewModel.mMsg.observe(this) {
            dialog.dismiss()
            findViewById<TextView>(R.id.btn_verified).isClickable = true
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }
}
