/*
 * Supplies a fresh CartAdapter on each invocation, as a no-argument factory.
 */
package com.mitanix.dx.view.cart

import com.mitanix.dx.view.adapter.CartAdapter

internal object CartAdapterFactory : () -> CartAdapter {
    override fun invoke(): CartAdapter = CartAdapter()
}
