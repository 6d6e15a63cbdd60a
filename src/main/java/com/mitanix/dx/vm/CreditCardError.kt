/*
 * Copies a credit card response's message into the model's shared mMsg field.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class CreditCardError(
    private val model: PayViewModel,
    private val response: HttpResult<*>
) {

    suspend fun run() {
        model.mMsg.value = response.msg
    }
}
