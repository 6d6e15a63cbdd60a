// Stand-in for Firebase Analytics: no analytics service is rebuilt here, so events are accepted and neither sent nor kept.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {}

    object Param {
        const val METHOD = "method"
        const val ITEM_ID = "item_id"
        const val QUANTITY = "quantity"
        const val CONTENT_TYPE = "content_type"
    }

    object Event {
        const val LOGIN = "login"
        const val ADD_TO_WISHLIST = "add_to_wishlist"
        const val ADD_TO_CART = "add_to_cart"
        const val BEGIN_CHECKOUT = "begin_checkout"
        const val SHARE = "share"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
