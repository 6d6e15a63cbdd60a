/*
 * Copies the response's message into mMsg, whatever the payload type.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun PayViewModel.placeOrderOnError(response: HttpResult<*>){
    mMsg.value = response.msg
}
