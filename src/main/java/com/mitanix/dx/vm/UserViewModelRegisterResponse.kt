/*
 * Forwards the registration details to the view model's repository; the declared result is
 * nullable, so callers must handle a missing response.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class UserViewModelRegisterResponse(
    private val model: UserViewModel,
    private val email: String,
    private val passWord: String,
    private val firstName: String,
    private val lastName: String
) {
    suspend operator fun invoke(): HttpResult<*>? {
        return model.repository.register(email, passWord, firstName, lastName)
    }
}
