/*
 * Acts as a no-argument factory that builds a new HomeAdapter on each call.
 */
package com.mitanix.dx.view.cart

import com.mitanix.dx.view.adapter.HomeAdapter

object HomeAdapterProvider : () -> HomeAdapter {
    override fun invoke() = HomeAdapter()
}
