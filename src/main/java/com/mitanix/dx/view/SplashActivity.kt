/*
 * Routes a launch to the right first screen. onCreate resets the shared message, fills it from an
 * optional JSON "data" extra and makes sure a guest id is stored. onResume then either opens a
 * screen chosen by the message type or, if notifications are disabled, asks once to open the
 * system notification settings. The isShow flag makes that prompt appear on the first resume only,
 * so a later resume goes on to MainActivity.
 */
package com.mitanix.dx.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.mitanix.dx.R
import com.mitanix.dx.model.Messaging
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.me.OtherWebActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.jetbrains.anko.startActivity

class SplashActivity : AppCompatActivity() {

    private var isShow: Boolean = false

    companion object{
        /**
         * Shared through the companion, so onResume sees what onCreate parsed; the default type
         * "0" matches no case and leads to MainActivity.
         */
        var msg: Messaging = Messaging("","","","0")
    }

    /**
     * Stored through the Preference delegate under "guest_id", so the value survives restarts.
     */
    private var guestId: String by Preference("guest_id","")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Reset on every create so a message from an earlier launch cannot route this one.
        msg = Messaging("","","","0")
        if (intent.extras != null) {
            val data = intent.extras!!.getString("data")?:""
            if(data.isNotEmpty()) {
                try {
                    // On malformed JSON the default message set above stays in place; only
                    // JsonSyntaxException is caught here.
                    msg = Gson().fromJson(data, Messaging::class.java)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }
        }

        // Only the first launch creates an id, from the current time in milliseconds; later
        // launches keep the stored one.
        if (guestId.isEmpty()){
            guestId = System.currentTimeMillis().toString()
        }
    }

    override fun onResume() {
        super.onResume()
        val manager = NotificationManagerCompat.from(this)
        // Types "1" and "2" pass msg.id.toInt() as "spu", which throws on a non-numeric id; "3"
        // opens msg.url; any other type opens MainActivity.
        if (manager.areNotificationsEnabled()){
            //根据推送消息类型跳转
            when(msg.type){
                "1" -> startActivity<DetailActivity>("spu" to msg.id.toInt(), "form" to SplashActivity::class.java.name)
                "2" -> startActivity<ProductListActivity>("spu" to msg.id.toInt(),"type" to 0,"title" to msg.name, "form" to SplashActivity::class.java.name)
                "3" -> startActivity<OtherWebActivity>("url" to msg.url, "form" to SplashActivity::class.java.name)
                else -> startActivity<MainActivity>()
            }
            finish()
        }else {
            // True only after the dialog has been shown, e.g. when returning from the settings
            // screen with notifications still off.
            if (isShow){
                startActivity<MainActivity>()
                finish()
            }else{
                val dialog = MaterialDialog(this)
                dialog.title(R.string.hint)
                dialog.message(R.string.open_notification_hint)
                // This path does not finish the activity, so returning from settings runs onResume
                // again and rechecks the permission.
                dialog.positiveButton (R.string.sure) {
                    //直接跳转到应用通知设置的代码：
                    val intent = Intent()
                    // From API 26 the settings screen reads the package from the provider extra;
                    // older versions read "app_package" and "app_uid".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", packageName)
                        intent.putExtra("app_uid", applicationInfo.uid)
                    }
                    // If no activity handles the settings intent, the app falls back to
                    // MainActivity, while the splash stays in the back stack.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        startActivity<MainActivity>()
                    }
                }
                dialog.negativeButton(R.string.cancel){
                    startActivity<MainActivity>()
                    finish()
                }
                // Binds the dialog to this activity's lifecycle so it is dismissed along with it.
                dialog.lifecycleOwner(this)
                dialog.show()
                isShow = true
            }
        }
    }
}
