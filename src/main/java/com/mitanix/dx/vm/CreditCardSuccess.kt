/*
 * Stores the card list from a credit card response in the model's mCreditCard field.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.HttpResult

internal class CreditCardSuccess(
    private val model: PayViewModel,
    private val response: HttpResult<List<CreditCard>>
) {

    suspend fun run() {
        model.mCreditCard.value = response.data
    }
}
