package com.mitanix.dx.base

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import com.mitanix.dx.model.DetailCoupon
import com.mitanix.dx.other.send

class App : Application() {

    companion object {
        lateinit var context: Context

        /**
         * Number of items in the cart, shown as the badge.
         */
        var count = 0

        /**
         * The coupon offered to signed-out users, set from the home coupons.
         */
        var notLoginCoupon = DetailCoupon()

        /**
         * Opens a mail app with [subject] and [body]; nothing happens when there is none.
         */
        fun sendEmail(subject: String, body: String) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        // Posts the Boolean "isConnected" event that BaseFragment reloads on.
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = send(true, "isConnected")
                override fun onLost(network: Network) = send(false, "isConnected")
            })
    }
}
