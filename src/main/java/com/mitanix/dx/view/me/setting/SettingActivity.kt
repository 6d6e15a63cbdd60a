/*
 * Runs a settings screen whose values are read and written through Preference-delegated
 * properties. Taps open the profile, notification, email, address, viewed and feedback screens,
 * and the screens that ask for login are sent through gotoActivity. Ship-to and currency come back
 * through onActivityResult, which branches on resultCode, refreshes the shown value and calls
 * sendTag. Language is loaded asynchronously: a tap shows the loading dialog and calls
 * mViewModel.getLang(), and the mLang observer set up in startObserve dismisses it and offers a
 * single-choice list that saves lang and langName and then calls changLang.
 */
package com.mitanix.dx.view.me.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Lang
import com.mitanix.dx.other.click
import com.mitanix.dx.other.getVersionName
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.utils.CacheDataUtil
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.utils.locale.Locales
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.me.OtherWebActivity
import com.mitanix.dx.view.me.ProfileActivity
import com.mitanix.dx.view.me.ViewedSettingActivity
import com.mitanix.dx.vm.UserViewModel

import java.util.Locale

import kotlinx.coroutines.ExperimentalCoroutinesApi

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 设置
 */
class SettingActivity : BaseVMActivity<UserViewModel>() {

    /**
     * Each property is delegated to Preference with a key and a default value; logout and the
     * language dialog change settings by assigning these properties.
     */
    private var lang: String by Preference("lang", "en")
    private var langName: String by Preference("lang_name", "English")
    private var shipTo: String by Preference("ship_to", "US")
    private var currency: String by Preference("currency", "USD")
    private var viewed: Boolean by Preference("viewed", true)

    private var username: String by Preference("username", "")
    private var firstName: String by Preference("first_name", "")
    private var lastName: String by Preference("last_name", "")
    private var gender: String by Preference("gender", "")
    private var photoPath: String by Preference("photo_path", "")
    private var birthday: String by Preference("birthday", "")
    private var customerId: String by Preference("customer_id", "")
    private var fcmTokenUpload: Boolean by Preference("fcm_token_upload", false)

    /**
     * This property is read but never assigned in this class, so the flag reload in
     * onActivityResult shows whatever value is stored under this key.
     */
    private var shipToImg: String by Preference("ship_to_img", "http://file.cdn.example/appapi/country/us.png")

    override fun getLayoutId() = R.layout.activity_setting

    /**
     * Looks up the Locale for the stored lang code in Locales.mAllLanguages and falls back to
     * Locale.ENGLISH, so a code that is missing from the map applies English.
     */
    internal fun changLang() {
        findViewById<TextView>(R.id.tv_language).text = langName
        updateLocale(Locales.mAllLanguages[lang] ?: Locale.ENGLISH)
    }

    private fun gotoActivity(cls: Class<*>) {
        // When isLogin2() is false, LoginActivity opens in place of cls, and cls is not kept for
        // later.
        startActivity(Intent(this, if (!isLogin2()) LoginActivity::class.java else cls))
    }

    @ExperimentalCoroutinesApi
    internal fun logout() {
        // 事件统计
        val bundle = Bundle()
        bundle.putString("method", "tv_logout")
        // The event is logged under the name sign_up, and its method parameter marks it as a
        // logout.
        fireBaseAnalytics.logEvent("sign_up", bundle)

        // Clears the login flag and the stored profile fields, sets viewed back to true and
        // fcmTokenUpload to false, then calls sendTag and closes the screen in that order.
        setLogin(false)
        viewed = true
        customerId = ""
        fcmTokenUpload = false
        username = ""
        firstName = ""
        lastName = ""
        gender = ""
        photoPath = ""
        birthday = ""
        sendTag("Logout")
        finish()
    }

    override fun initData() {
        ImageLoader.load(this, shipToImg, findViewById(R.id.iv_ship_to))

        findViewById<TextView>(R.id.tv_currency).text = currency

        findViewById<TextView>(R.id.tv_language).text = langName

        // Only shows the logout entry and never hides it here, so the logged-out case depends on
        // the layout's default visibility.
        if (isLogin2()) findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_version).text = getVersionName()
    }

    @ExperimentalCoroutinesApi
    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.setupToolbar(toolbar, true, getString(R.string.settings))

        findViewById<TextView>(R.id.tv_profile).click {
            gotoActivity(ProfileActivity::class.java)
        }

        findViewById<TextView>(R.id.tv_notify).click {
            this.startActivity<NotificationSettingActivity>()
        }

        findViewById<TextView>(R.id.tv_email).click {
            gotoActivity(EmailSettingActivity::class.java)
        }

        findViewById<TextView>(R.id.tv_shipping_address).click {
            gotoActivity(AddressBookActivity::class.java)
        }

        //Ship to
        findViewById<RelativeLayout>(R.id.ll_ship_to).click {
            // Request codes 1 and 2 are passed, but onActivityResult checks resultCode, so the
            // result code each child screen returns decides which branch runs.
            this.startActivityForResult<CountryActivity>(1)
        }

        //Currency
        findViewById<RelativeLayout>(R.id.ll_currency).click {
            this.startActivityForResult<CurrencyActivity>(2)
        }

        //Language
        findViewById<RelativeLayout>(R.id.ll_language).click {
            // The loading dialog closes when either the mLang observer or the mMsg observer fires.
            dialog.show()
            mViewModel.getLang()
        }

        findViewById<TextView>(R.id.tv_viewed).click {
            this.startActivity<ViewedSettingActivity>()
        }

        findViewById<TextView>(R.id.tv_clear_cache).click {
            //显示缓存大小
            toast(CacheDataUtil.getTotalCacheSize(this) + " " + getString(R.string.left_clear))

            //清除缓存
            CacheDataUtil.clearAllCache(this)

            toast(getString(R.string.cleared))
            findViewById<TextView>(R.id.tv_clear_cache).setTextColor(ContextCompat.getColor(this, R.color.Grey500))
        }

        findViewById<TextView>(R.id.tv_app_suggestion).click {
            gotoActivity(AppSuggestionActivity::class.java)
        }

        findViewById<TextView>(R.id.tv_privacy_policy).click {
            this.startActivity<OtherWebActivity>("url" to "https://help.store.example/index/info/aid/XaRWbYrRrq7jmw.html")
        }

        findViewById<TextView>(R.id.tv_logout).click {
            // Only the positive button calls logout, and lifecycleOwner ties the dialog to this
            // activity.
            MaterialDialog(this).show {
                title(R.string.hint)
                message(R.string.sure_logout)
                positiveButton(R.string.logout) {
                    logout()
                }
                negativeButton(R.string.cancel)
                lifecycleOwner(this@SettingActivity)
            }
        }

    }

    @ExperimentalCoroutinesApi
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns early when data is null or countryShortName is missing, which also skips the
        // currency branch and the super call.
        if (resultCode == 1) {   //国家等信息
            if (data == null) return

            val code = data.getStringExtra("countryShortName") ?: return
            // Nothing happens when the returned code matches the stored shipTo, so sendTag runs
            // only on a real change.
            if (code != shipTo) {
                //更改
                shipTo = code
                ImageLoader.load(this, shipToImg, findViewById(R.id.iv_ship_to))
                sendTag("ShipTo")
            }
        }

        if (resultCode == 2) {
            // The new currency is not read from data; the label is refreshed from the stored
            // currency preference.
            findViewById<TextView>(R.id.tv_currency).text = currency

            sendTag("Currency")
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun startObserve() {
        //监听
        mViewModel.mLang.observe(this, Observer<List<Lang>> {
            dialog.dismiss()
            // Stays -1 when no item's code matches the stored lang, and if several items match,
            // the last one wins.
            var index = -1
            it.forEachIndexed { i, lang ->
                if (lang.code == this.lang) index = i
            }


            MaterialDialog(this).show {
                title(R.string.language)

                listItemsSingleChoice(items = it.map { it.name }, initialSelection = index) { _, i, _ ->
                    //保存选择的语言,重新刷新界面
                    lang = it[i].code
                    langName = it[i].name

                    changLang()
                }
                lifecycleOwner(this@SettingActivity)
            }

        })

        mViewModel.mMsg.observe(this, Observer<String> {
            // Covers the failure path: it closes the loading dialog and shows the ViewModel's
            // message.
            dialog.dismiss()
            toast(it)
        })
    }

}
