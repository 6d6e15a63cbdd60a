/*
 * Posts a response's message text to the view model's mMsg and ignores its data.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

/**
 * Update the message prompt
 */
internal class UseCouponMessageUpdate(
        private val vm: CartViewModel,
        private val response: HttpResult<*>
) {

    fun run() {
        vm.mMsg.setValue(response.msg)
    }

}
