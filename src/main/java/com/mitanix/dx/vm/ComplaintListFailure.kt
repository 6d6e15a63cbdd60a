/*
 * Copies a failed complaint-list result's message into mMsg, the same model value that
 * complaint-detail failures write.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class ComplaintListFailure(
    private val request: ComplaintListRequest,
    private val result: HttpResult<*>,
) {
    fun run() {
        request.model.mMsg.value = result.msg
    }
}
