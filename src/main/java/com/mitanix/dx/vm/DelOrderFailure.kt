/*
 * Publishes a failed delete response's msg to the view model's mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

class DelOrderFailure(
    private val viewModel: OrderViewModel,
    private val response: HttpResult<*>
) {
    suspend fun run() {
        viewModel.mMsg.value = response.msg
    }
}
