/*
 * Lets the user turn four push-notification topics on or off, each tied to a stored boolean
 * preference that defaults to true. initView first fills the checkboxes from the stored values.
 * Each click then saves the box's new state and subscribes to or unsubscribes from the matching
 * messaging topic.
 */
package com.mitanix.dx.view.me.setting

import android.annotation.SuppressLint
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.utils.Preference
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_notification_setting.*

class NotificationSettingActivity :BaseActivity(){
    // Each property is a Preference delegate under the key shown. The key can differ from the
    // topic name: theme_system_topic pairs with the topic "system".
    private var themeOrders: Boolean by Preference("theme_orders", true)
    private var themeDeals: Boolean by Preference("theme_deals", true)
    private var themeRewords: Boolean by Preference("theme_rewords", true)
    private var themeSystem: Boolean by Preference("theme_system_topic", true)

    override fun getLayoutId(): Int {
        return R.layout.activity_notification_setting
    }

    override fun initData() {
    }

    // True subscribes and false unsubscribes. The call runs on every click without checking the
    // current subscription.
    private fun subscribe(subScribe: Boolean, topic: String) {
        if (subScribe)
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
    }
    @SuppressLint("SetTextI18n")
    override fun initView() {
        setupToolbar(toolbar, true, getString(R.string.notifications))

        // Only the boxes are set here. Opening the screen makes no topic call.
        cb1.isChecked = themeOrders
        cb2.isChecked = themeDeals
        cb3.isChecked = themeRewords
        cb4.isChecked = themeSystem

        cb1.click {
            themeOrders = cb1.isChecked
            subscribe(cb1.isChecked, "orders")
        }
        cb2.click {
            themeDeals = cb2.isChecked
            subscribe(cb2.isChecked, "deals")
        }
        cb3.click {
            themeRewords = cb3.isChecked
            subscribe(cb3.isChecked, "rewords")
        }
        cb4.click {
            themeSystem = cb4.isChecked
            subscribe(cb4.isChecked, "system")
        }
    }
}
