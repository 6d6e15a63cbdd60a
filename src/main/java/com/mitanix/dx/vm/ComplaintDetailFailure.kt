/*
 * Copies a failed complaint-detail result's message into the model's mMsg value.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class ComplaintDetailFailure(
    private val request: ComplaintDetailRequest,
    private val result: HttpResult<*>,
) {
    fun run() {
        request.model.mMsg.value = result.msg
    }
}
