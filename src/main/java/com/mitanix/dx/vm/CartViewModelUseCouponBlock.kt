/*
 * Applies a coupon to a cart item by calling the repository on the IO dispatcher and handing the
 * result to the view model's executeResponse along with two update callbacks. The extension
 * function wraps one such call in a suspend lambda that can be launched in a coroutine.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Coupon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CartViewModelUseCouponBlock(
    private val model: CartViewModel,
    private val coupon: Coupon,
    private val storeId: Int,
    private val productId: String,
    private val sku: String,
    private val qty: Int
) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            model.repository.useCoupon(
                coupon,
                storeId,
                productId,
                sku,
                qty
            )
        }
        // Once withContext returns, this runs back on the caller's context rather than on
        // Dispatchers.IO.
        model.executeResponse(
            result,
            "useCoupon",
            { UseCouponDataUpdate(model, result).run() },
            { UseCouponMessageUpdate(model, result).run() }
        )
    }
}

internal fun CartViewModel.useCouponBlock(coupon: Coupon, storeId: Int, productId: String, sku: String, qty: Int):
        suspend CoroutineScope.() -> Unit = { CartViewModelUseCouponBlock(this@useCouponBlock, coupon, storeId, productId, sku, qty)() }
