/*
 * Signs a user in with email and password. initView checks both fields when the login button is
 * pressed and, once they pass, shows the dialog and calls the view model's login. startObserve
 * handles the outcome. A user value stores the profile fields in the Preference-delegated
 * properties, logs analytics, sends a tag and closes the screen, while a message value only
 * dismisses the dialog and shows the text. The stored email prefills the email field when the
 * screen opens.
 */
package com.mitanix.dx.view.me

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.click
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.vm.UserViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.act
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseVMActivity<UserViewModel>() {
    /**
     * Each profile property is delegated to Preference under the key shown, with an empty-string
     * default; the login observer writes them and initView reads email.
     */
    var email by Preference("email", "")
    var username by Preference("username", "")
    var firstName by Preference("first_name", "")
    var lastName by Preference("last_name", "")
    var gender by Preference("gender", "")
    var photoPath by Preference("photo_path", "")
    var birthday by Preference("birthday", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, getString(R.string.sign_in))
        findViewById<EditText>(R.id.et_email).setText(email)
        findViewById<TextView>(R.id.btn_login).click {
            // This local email shadows the email property; both inputs are trimmed first, so "
            // 12345 " becomes "12345", five characters, and fails the six-character minimum.
            val email = findViewById<EditText>(R.id.et_email).text.toString().trim()
            val pwd = findViewById<EditText>(R.id.et_password).text.toString().trim()

            // Checks run in order and stop at the first failure, putting an error only on that
            // field, so a password error appears only once the email is non-empty and matches
            // Constant.emailMatchStr.
            if (email.isEmpty()) {
                findViewById<EditText>(R.id.et_email).error = getString(R.string.email_not_empty)
            } else if (!Constant.emailMatchStr.matches(email)) {
                findViewById<EditText>(R.id.et_email).error = getString(R.string.please_enter_email)
            } else if (pwd.isEmpty()) {
                findViewById<EditText>(R.id.et_password).error = getString(R.string.password_not_empty)
            } else if (pwd.length < 6) {
                findViewById<EditText>(R.id.et_password).error = getString(R.string.password_length_invalid)
            } else {
                // The dialog stays up until one of the two observers in startObserve dismisses it.
                dialog.show()
                mViewModel.login(email, pwd)
            }

        }
        findViewById<TextView>(R.id.tv_forgot).click {
            act.startActivity<ForgotPwdActivity>()
        }
    }

    override fun initData() {

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sign_up, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.sign_up -> {
                startActivity<RegisterActivity>()
            }
        }
        // Returns true for every item, including ones not matched above.
        return true
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.mLoginUser.observe(this, Observer {
            dialog.dismiss()
            toast(getString(R.string.login_success))
            isLogin = true
            this.email = it.email
            this.mViewModel.customerId = it.userId
            this.username = it.username
            // Nullable profile fields are stored as empty strings through orEmpty.
            this.firstName = it.firstName.orEmpty()
            this.lastName = it.lastName.orEmpty()
            this.gender = it.gender.orEmpty()
            this.photoPath = it.photoPath.orEmpty()
            this.birthday = it.birthday.orEmpty()
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.METHOD, "LoginEvent")
            fireBaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
            sendTag("Login")
            finish()
        })
        mViewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            toast(it)
        })
    }

}
