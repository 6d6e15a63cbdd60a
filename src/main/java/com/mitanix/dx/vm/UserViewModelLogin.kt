package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserViewModelLogin(
    private val model: UserViewModel,
    private val email: String,
    private val passWord: String
) {
    suspend operator fun invoke() {
        // Only the request runs on IO; withContext resumes in the caller's context before any
        // handler runs.
        val result = withContext(Dispatchers.IO) {
            UserViewModelLoginResponse(model, email, passWord).invoke()
        }
        model.executeResponse(result, "login", {
            UserViewModelLoginSuccess(model, result).invoke()
        }, {
            UserViewModelLoginError(model, result).invoke()
        })
    }
}
