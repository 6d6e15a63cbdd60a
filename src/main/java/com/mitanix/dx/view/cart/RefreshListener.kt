/*
 * Adapts a plain function to SwipeRefreshLayout's refresh callback, running it on every pull.
 */
package com.mitanix.dx.view.cart

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshListener(private val function: () -> Unit) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        function()
    }

}
