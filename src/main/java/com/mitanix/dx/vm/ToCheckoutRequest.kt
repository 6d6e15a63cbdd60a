/*
 * Sends the given products to the repository's toCheckout on Dispatchers.IO. It then passes the
 * result to executeResponse with two callbacks: one sets mToCheckout to true, the other posts the
 * result's message to mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.CarProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Go to settlement request
 */
private class ToCheckoutRequest(
        private val vm: CartViewModel,
        private val products: Array<CarProduct>
) {

    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            vm.repository.toCheckout(products)
        }
        vm.executeResponse(
                result,
                "toCheckout",
                { vm.mToCheckout.setValue(true) }
        ) { vm.mMsg.setValue(result.msg) }
    }

}

/**
 * Nothing runs until a coroutine invokes the returned block.
 */
internal fun CartViewModel.toCheckoutBlock(products: Array<CarProduct>): suspend CoroutineScope.() -> Unit =
    { ToCheckoutRequest(this@toCheckoutBlock, products).run() }
