/*
 * Logs in by fetching the response away from the main thread, then routing it to the login success
 * or failure handler.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserViewModelLogin(
    private val model: UserViewModel,
    private val email: String,
    private val passWord: String
) {
    suspend operator fun invoke() {
        // Only the fetch moves to IO; the handlers below are invoked from the caller's context.
        val result = withContext(Dispatchers.IO) {
            model.loginResponse(email, passWord)
        }
        model.executeResponse(result, "login", {
            model.loginSuccess(result)
        }, {
            model.loginFailure(result)
        })
    }
}
