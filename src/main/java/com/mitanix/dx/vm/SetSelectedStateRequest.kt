/*
 * Sends the chosen product states to the repository on Dispatchers.IO. It then hands the result to
 * executeResponse with two callbacks: one applies coupons from that result, the other posts its
 * message to mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.CarProductState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Switch product status request
 * @param states status
 */
private class SetSelectedStateRequest(
        private val vm: CartViewModel,
        private val states: Array<CarProductState>
) {

    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            vm.repository.setSelectedState(states)
        }
        vm.executeResponse(result, "setSelectedState",
                { vm.applyCoupons(result) }) { vm.mMsg.setValue(result.msg) }
    }

}

/**
 * Wraps the request in a lambda, so nothing is sent until a coroutine scope invokes it.
 */
internal fun CartViewModel.setSelectedStateBlock(states: Array<CarProductState>): suspend CoroutineScope.() -> Unit =
    { SetSelectedStateRequest(this@setSelectedStateBlock, states).run() }
