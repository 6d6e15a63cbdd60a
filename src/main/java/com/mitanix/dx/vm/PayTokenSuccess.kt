/*
 * Stores the string data of a pay token response in the model's mPayToken field.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal class PayTokenSuccess(
    private val model: PayViewModel,
    private val response: HttpResult<String>
) {

    suspend fun run() {
        model.mPayToken.value = response.data
    }
}
