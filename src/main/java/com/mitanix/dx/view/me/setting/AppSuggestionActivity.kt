/*
 * Feedback screen where the user types a suggestion and submits it together with the email saved
 * in preferences. The hint under the input ends with a tappable link that opens an in-app web
 * page. Submitting shows the loading dialog and calls the view model's addReports. The observers
 * in startObserve then dismiss the dialog: on success the screen toasts and closes, and on an
 * error message it toasts and stays open.
 */
package com.mitanix.dx.view.me.setting

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.me.OtherWebActivity
import com.mitanix.dx.vm.UserViewModel
import kotlinx.android.synthetic.main.activity_app_suggestion.*
import org.jetbrains.anko.startActivity

class AppSuggestionActivity : BaseVMActivity<UserViewModel>() {
    /**
     * Read from the "email" preference with an empty default, and sent unchanged with every
     * report.
     */
    private var email: String by Preference("email", "")
    override fun getLayoutId() = R.layout.activity_app_suggestion

    override fun initData() {
    }


    override fun initView() {
        setupToolbar(toolbar, true, getString(R.string.app_suggestion))
        val hintText = getString(R.string.app_suggestion_hint) + "(" + getString(R.string.click_here) + ")"
        // The index just past the first "(" is the link start, and length - 1 is the end, so both
        // parentheses stay outside the link. For "Tips(Go)", linkStart = 5 and the end is 7, covering
        // "Go". The hint text itself must not contain "(".
        val linkStart = hintText.indexOf("(") + 1     // 开始位置
        val spannableString = SpannableStringBuilder(hintText)
        spannableString.setSpan(NoUnderLineSpan(this, "https://help.store.example/Customer/index"), linkStart, hintText.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_hint.text = spannableString
        // Without LinkMovementMethod the TextView does not route taps to the span, so
        // NoUnderLineSpan.onClick would never run.
        tv_hint.movementMethod = LinkMovementMethod.getInstance()
        tv_submit.click {
            // Trimming makes whitespace-only input count as empty, so it gets the field error and
            // no request is sent.
            val content = et_report.text.toString().trim()
            if (content.isEmpty()) {
                et_report.error = getString(R.string.must_input)
                return@click
            }
            // Shown before the request, and dismissed by whichever of the two observers fires.
            dialog.show()
            mViewModel.addReports(email, content)
        }

    }

    // Link span that opens the URL in the in-app web page and is drawn without underline
    private class NoUnderLineSpan(private val context: Context, private val mUrl: String) : URLSpan(mUrl) {

        /**
         * Replaces URLSpan's default ACTION_VIEW behaviour and opens the URL inside
         * OtherWebActivity, passing it under the "url" extra.
         */
        override fun onClick(widget: View) {
            context.startActivity<OtherWebActivity>("url" to mUrl)
        }

        override fun updateDrawState(ds: TextPaint) {
            // super applies the standard link colour and underline first, and the next two lines
            // override both.
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(context, R.color.Blue)
            ds.isUnderlineText = false
        }

    }

    override fun startObserve() {
        mViewModel.mAddReports.observe(this, androidx.lifecycle.Observer {
            dialog.dismiss()
            Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show()
            finish()
        })
        // Errors leave the typed text in place, so the user can retry.
        mViewModel.mMsg.observe(this, androidx.lifecycle.Observer {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

    }
}
