/*
 * Runs the password change on the IO dispatcher, then passes the response to executeResponse with
 * two handlers.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 修改密码
 */
suspend fun UserViewModel.changePassword(oldPassword: String, newPassword: String) {
    val response = withContext(Dispatchers.IO) { repository.changePassword(oldPassword, newPassword) }
    executeResponse(response, "changePassword", {
        // Only a flag is published; neither password is exposed.
        mChangePassword.value = true
    }, {
        mMsg.value = response.msg
    })
}
