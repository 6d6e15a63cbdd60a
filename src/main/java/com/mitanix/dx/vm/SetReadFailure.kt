/*
 * Copies the response's message into the view model's message holder.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun setReadFailure(
    viewModel: UserViewModel,
    response: HttpResult<*>,
) {
    viewModel.mMsg.value = response.msg
}
