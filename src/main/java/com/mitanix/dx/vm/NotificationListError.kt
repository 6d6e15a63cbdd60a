/*
 * Copies the response message into mMsg, ignoring the response's data.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun UserViewModel.notificationListError(response: HttpResult<*>) {
    mMsg.value = response.msg
}
