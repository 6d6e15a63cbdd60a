/*
 * Runs the email change on the IO dispatcher, then lets executeResponse choose between two
 * handlers.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 修改邮箱
 */
suspend fun UserViewModel.changeEmail(oldEmail: String, newEmail: String) {
    val response = withContext(Dispatchers.IO) { repository.changeEmail(oldEmail, newEmail) }
    executeResponse(response, "changeEmail", {
        // Publishes the requested address rather than a value returned by the server.
        mChangeEmail.value = newEmail
    }, {
        mMsg.value = response.msg
    })
}
