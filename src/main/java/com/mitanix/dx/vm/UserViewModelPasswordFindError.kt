/*
 * Handles a failed password recovery by publishing the response message to the view model.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class UserViewModelPasswordFindError(
    private val model: UserViewModel,
    private val response: HttpResult<*>
) {
    suspend operator fun invoke() {
        model.mMsg.value = response.msg
    }
}
