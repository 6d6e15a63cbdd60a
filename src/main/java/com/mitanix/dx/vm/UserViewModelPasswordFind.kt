/*
 * Runs password recovery: a response class sends the request on the IO dispatcher, then success
 * and error classes handle the result through the view model's handler.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserViewModelPasswordFind(
    private val model: UserViewModel,
    private val email: String
) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            UserViewModelPasswordFindResponse(model, email).invoke()
        }
        // Each branch builds a new handler around the same result.
        model.executeResponse(result, "passwordFind", {
            UserViewModelPasswordFindSuccess(model, result).invoke()
        }, {
            UserViewModelPasswordFindError(model, result).invoke()
        })
    }
}
