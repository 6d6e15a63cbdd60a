/*
 * Signals a successful delete by setting the view model's mDelOrder to position.
 */
package com.mitanix.dx.vm

class DelOrderSuccess(
    private val viewModel: OrderViewModel,
    private val position: Int
) {
    suspend fun run() {
        viewModel.mDelOrder.value = position
    }
}
