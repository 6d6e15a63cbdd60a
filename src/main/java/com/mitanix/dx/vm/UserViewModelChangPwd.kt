/*
 * Sends the password change to repository on the IO dispatcher and passes the reply to
 * executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun UserViewModel.changPwd(tempId: Int, email: String, code: String, password: String) = launch {
    val result = withContext(Dispatchers.IO){ repository.changPwd(tempId, email, code, password)}
    // Either outcome publishes result.msg: success into mChangPwd, failure into mMsg.
    executeResponse(
        result,
        "changPwd",
        success = {
            mChangPwd.value = result.msg
        },
        failure = { mMsg.value = result.msg })
}
