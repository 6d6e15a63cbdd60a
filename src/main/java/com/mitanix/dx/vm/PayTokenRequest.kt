/*
 * Wraps the repository's getPayToken call for one order number, returning an HttpResult of String.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class PayTokenRequest(
    private val model: PayViewModel,
    private val orderNumber: String
) {

    suspend fun fetch(): HttpResult<String> {
        return model.repository.getPayToken(orderNumber)
    }
}
