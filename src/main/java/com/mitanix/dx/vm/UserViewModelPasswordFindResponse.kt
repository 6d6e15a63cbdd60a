/*
 * Sends the password-recovery request for one email to the view model's repository and returns the
 * raw result.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class UserViewModelPasswordFindResponse(
    private val model: UserViewModel,
    private val email: String
){
    suspend operator fun invoke(): HttpResult<*> {
        return model.repository.passwordFind(email)
    }
}
