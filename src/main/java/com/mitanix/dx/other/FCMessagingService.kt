/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. A push that carries a notification
 * payload becomes a system notification, and tapping it opens a screen chosen by the JSON "data"
 * entry. The service is also a LifecycleOwner: its create, start and destroy callbacks feed a
 * ServiceLifecycleDispatcher, so the UserViewModel can observe the service and the service can
 * observe the view model's LiveData. onCreate builds the view model before onNewToken uses it;
 * onNewToken hands the stored customer id and new token to it.
 */
package com.mitanix.dx.other

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.lifecycle.ViewModelProvider
import com.mitanix.dx.R
import com.mitanix.dx.model.Messaging
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.SplashActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.me.OtherWebActivity
import com.mitanix.dx.vm.UserViewModel
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class FCMessagingService : FirebaseMessagingService(), LifecycleOwner {
    /**
     * Supplies the Lifecycle returned by getLifecycle, which only advances when the service
     * callbacks below call into it.
     */
    private val mDispatcher = ServiceLifecycleDispatcher(this)

    override fun getLifecycle(): Lifecycle {
        return mDispatcher.lifecycle
    }

    override fun onCreate() {
        mDispatcher.onServicePreSuperOnCreate() // 必须的 super.onCreate() 之前
        // A service has no ViewModelStore, so the application-level factory's create builds a new
        // UserViewModel each time the service is created.
        mViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(UserViewModel::class.java)
        // Registered here and removed in onDestroy, so the view model only follows this service
        // instance's lifecycle.
        lifecycle.addObserver(mViewModel)
        // Each value published on mFcmTokenUpload is written to the fcm_token_upload preference
        // through the delegated property.
        mViewModel.mFcmTokenUpload.observe(this, Observer { b ->
            fcmTokenUpload = b
        })
        super.onCreate()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        mDispatcher.onServicePreSuperOnStart() // 必须的 super.onStart() 之前
        super.onStart(intent, startId)
    }

    override fun onDestroy() {
        mDispatcher.onServicePreSuperOnDestroy() // 必须的 super.onDestroy() 之前
        lifecycle.removeObserver(mViewModel)
        super.onDestroy()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The "data" entry of the data payload carries the navigation target as JSON.
        var msg = Messaging("", "", "", "0")
        if (remoteMessage.data.isNotEmpty()) {
            for ((key, value) in remoteMessage.data) {
                if (key == "data") {
                    try {
                        // Only JsonSyntaxException is caught; after one, msg keeps its defaults.
                        msg = Gson().fromJson(value, Messaging::class.java)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }

                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            // A data-only push has no notification payload, so it shows nothing here.
            sendNotification(remoteMessage.notification!!.title, remoteMessage.notification!!.body, msg)
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(title: String?, messageBody: String?, msg: Messaging) {
        // For example, {"type":"1","id":"42"} opens DetailActivity with spu 42. Types "1" and "2"
        // parse id with toInt, so id must hold an integer string.
        val intent = when(msg.type) {
            "1" ->
                //详情
                Intent(this, DetailActivity::class.java).apply {
                    putExtra("spu", msg.id.toInt())
                    putExtra("form", SplashActivity::class.java.name)
                }
            "2" ->
                //列表
                Intent(this, ProductListActivity::class.java).apply {
                    putExtra("spu", msg.id.toInt())
                    putExtra("type", 0)
                    putExtra("title", msg.name)
                    putExtra("form", SplashActivity::class.java.name)
                }
            "3" ->
                //打开链接
                Intent(this, OtherWebActivity::class.java).apply {
                    putExtra("url", msg.url)
                    putExtra("form", SplashActivity::class.java.name)
                }
            else ->
                //打开主界面
                Intent(this, MainActivity::class.java)
        }
        // If the target activity is already in the task, CLEAR_TOP finishes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT puts this
        // push's extras into one still pending for the same activity.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                                                      PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // The same channel id is used for the builder and for the channel created on Oreo and
        // later.
        val channelId = "fcm_default_channel"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setColor(Color.RED)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so
            // repeating this for each push keeps the first setting.
            val channel = NotificationChannel(channelId,
                                              "Offers, orders, etc.",
                                              NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // With the fixed id 0, a new push replaces any notification from this service that is
        // still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        // customerId is read from the customer_id preference when a new token arrives.
        mViewModel.setRegId(customerId, token)
    }

    /**
     * Backed by Preference under the key "fcm_token_upload", with false as the default.
     */
    private var fcmTokenUpload  by Preference("fcm_token_upload", false)
    private var customerId by Preference("customer_id", "")
    private lateinit var mViewModel: UserViewModel
}
