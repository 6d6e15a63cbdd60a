// Replacement for TimeLineItemDecoration SpanIndexListener: told when an item view lands in another column, written from the app's calls.
package com.vivian.timelineitemdecoration.itemdecoration

import android.view.View

interface SpanIndexListener {
    fun onSpanIndexChange(itemView: View, changedIndex: Int)
}
