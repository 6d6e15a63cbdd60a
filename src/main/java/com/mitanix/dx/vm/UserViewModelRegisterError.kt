/*
 * Publishes a failed registration's message; with a null response, the message becomes null.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class UserViewModelRegisterError(
    private val model: UserViewModel,
    private val response: HttpResult<*>?
) {
    suspend operator fun invoke() {
        model.mMsg.value = response?.msg
    }
}
