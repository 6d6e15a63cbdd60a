/*
 * Copies the message of a finished HTTP result into the view model's mMsg field.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

class AddOrderMessageFailure(private val viewModel: OrderViewModel, private val result: HttpResult<*>) {

    fun run() {
        viewModel.mMsg.value = result.msg
    }

}
