/*
 * Fetches credit cards on the IO dispatcher, then passes the result to executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserViewModel.getCreditCard() {
    val result = withContext(Dispatchers.IO) { creditCardResponse() }
    // The credit-card success and error handlers are passed as that call's two callbacks.
    executeResponse(result, "getCreditCard", { onCreditCardSuccess(result) }, { onCreditCardError(result) })
}
