/*
 * Publishes a successful recovery's temporary id and message; the response data must be a TempId,
 * or the cast throws.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult
import com.mitanix.dx.model.TempId

internal class UserViewModelPasswordFindSuccess(
    private val model: UserViewModel,
    private val response: HttpResult<*>
) {
    suspend operator fun invoke() {
        model.mTempId.value = (response.data as TempId).tempId
        model.mMsg.value = response.msg
    }
}
