/*
 * Deletes a saved credit card by id and routes the server's answer through executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun delCreditCard(model: UserViewModel, id: String) {
    // The request runs on the IO dispatcher, and the callbacks run back in the caller's context.
    val response = withContext(Dispatchers.IO) {
        delCreditCardResponse(model, id)
    }
    // Only the failure callback receives the response.
    model.executeResponse(response, "delCreditCard", { model.delCreditCardSucceeded() }, { model.delCreditCardFailed(response) })
}
