// Replacement for ImmersionBar 2.x: colours the status and navigation bars of a window, written from the app's calls.
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import java.util.Collections
import java.util.WeakHashMap

class ImmersionBar private constructor(private val activity: Activity) {
    private var navigationBarColor: Int? = null
    private var darkFont = false
    private var darkFontAlpha = 0f
    private var fullScreen = false
    private var keyboardEnable = false

    fun navigationBarColor(@ColorRes color: Int) = apply { navigationBarColor = ContextCompat.getColor(activity, color) }

    /** Dark status bar icons; where the system cannot darken them the bar is tinted black by [alpha]. */
    fun statusBarDarkFont(dark: Boolean, alpha: Float) = apply { darkFont = dark; darkFontAlpha = alpha }

    /** Lets the content also run under the navigation bar. */
    fun fullScreen(enable: Boolean) = apply { fullScreen = enable }

    /** Resizes the window for the soft keyboard. */
    fun keyboardEnable(enable: Boolean) = apply { keyboardEnable = enable }

    // Colour changes of the bar tied to a scrolling view, which this app turns off.
    fun statusBarColorTransformEnable(enable: Boolean) = this

    @Suppress("DEPRECATION")
    fun init() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The content is laid out under a transparent status bar; setTitleBar makes room for it.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (fullScreen) flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        var statusColor = Color.TRANSPARENT
        if (darkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else statusColor = ColorUtils.blendARGB(Color.TRANSPARENT, Color.BLACK, darkFontAlpha)
        }
        window.decorView.systemUiVisibility = flags
        window.statusBarColor = statusColor
        navigationBarColor?.let { window.navigationBarColor = it }
        if (keyboardEnable) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)

        @JvmStatic
        fun with(fragment: Fragment) = ImmersionBar(fragment.requireActivity())

        /** Pads each title bar (and grows a fixed height) by the status bar height, once per view. */
        @JvmStatic
        fun setTitleBar(activity: Activity?, vararg views: View) {
            if (activity == null) return
            val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
            for (view in views) {
                if (!padded.add(view)) continue
                view.layoutParams?.let { if (it.height > 0) it.height += height }
                view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
            }
        }

        private val padded: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())
    }
}
