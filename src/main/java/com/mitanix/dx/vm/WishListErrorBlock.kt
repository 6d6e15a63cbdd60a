/*
 * Copies a response's message into the view model's shared message LiveData.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class WishListErrorBlock(
    private val viewModel: UserViewModel,
    private val response: HttpResult<*>
) {
    fun run() {
        viewModel.mMsg.value = response.msg
    }
}
