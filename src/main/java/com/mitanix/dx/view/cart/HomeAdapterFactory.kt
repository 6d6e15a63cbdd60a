/*
 * Supplies a fresh HomeAdapter on each invocation, as a no-argument factory.
 */
package com.mitanix.dx.view.cart

import com.mitanix.dx.view.adapter.HomeAdapter

internal object HomeAdapterFactory : () -> HomeAdapter {
    override fun invoke(): HomeAdapter = HomeAdapter()
}
