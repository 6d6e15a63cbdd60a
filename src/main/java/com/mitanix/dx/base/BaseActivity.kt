package com.mitanix.dx.base

import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.gyf.barlibrary.ImmersionBar
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.utils.locale.Locales
import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Backed by the "login" preference with default false.
     */
    var isLogin by Preference("login", false)

    lateinit var fireBaseAnalytics: FirebaseAnalytics

    private var lastClickTime = 0L

    private val lang by Preference("lang", "en")

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved language, set before the screen's views are made.
        setLocale(Locales.mAllLanguages[lang] ?: Locale.ENGLISH)
        super.onCreate(savedInstanceState)
        fireBaseAnalytics = FirebaseAnalytics.getInstance(this)
        setContentView(getLayoutId())
        initImmersionBar()
        // The view model is set up before initView and initData so both can use it.
        initVM()
        // The screens read their extras in initData and use them in initView.
        initData()
        initView()
    }

    abstract fun getLayoutId(): Int
    open fun initVM() {}
    abstract fun initView()
    abstract fun initData()

    open fun initImmersionBar() {
        ImmersionBar.with(this).init()
    }

    @JvmName("isLoginNow")
    fun isLogin() = isLogin

    fun isLogin2() = isLogin

    @JvmName("setLoginNow")
    fun setLogin(login: Boolean) {
        isLogin = login
    }

    @JvmName("saveCustomerId")
    fun setCustomerId(customerId: String) {
        var id by Preference("customer_id", "")
        id = customerId
    }

    /**
     * Makes [toolbar] the action bar with [title]; with [returnBtn] its back arrow closes the screen.
     */
    fun initToolbar(toolbar: Toolbar?, returnBtn: Boolean, title: String) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(returnBtn)
    }

    fun setupToolbar(toolbar: Toolbar?, returnBtn: Boolean, title: String) = initToolbar(toolbar, returnBtn, title)

    fun setToolbar(toolbar: Toolbar?, returnBtn: Boolean, title: String) = initToolbar(toolbar, returnBtn, title)

    @JvmName("setupToolbarOn")
    fun Toolbar.setupToolbar(returnBtn: Boolean, title: String) = initToolbar(this, returnBtn, title)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * True when the previous call was less than 500 ms ago.
     */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = now - lastClickTime < 500
        lastClickTime = now
        return fast
    }

    /**
     * Switches the app's resources to [locale] and recreates this screen in it.
     */
    fun updateLocale(locale: Locale) {
        setLocale(locale)
        recreate()
    }

    private fun setLocale(locale: Locale) {
        Locale.setDefault(locale)
        listOf(resources, applicationContext.resources).forEach {
            val config = it.configuration
            config.setLocale(locale)
            @Suppress("DEPRECATION")
            it.updateConfiguration(config, it.displayMetrics)
        }
    }
}
