/*
 * Copies a login response's message into mMsg, which is set to null when the response is null.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

fun UserViewModel.loginFailure(response: HttpResult<*>?) {
    mMsg.value = response?.msg
}
