/*
 * Last accepted click times are held per view in a weak map, so collected views drop out.
 */
package com.mitanix.dx.other

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * Click debounce: a view accepts one click per [interval] milliseconds.
 */
object Debounced {
    private const val interval = 500L
    private val lastClicks = WeakHashMap<View, Long>()

    fun canPerform(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[view]
        // Rejected clicks keep the old time, so the window runs from the last accepted click.
        if (last != null && now - last < interval) return false
        lastClicks[view] = now
        return true
    }
}
