/*
 * Fetches the currency on the IO dispatcher, then passes the result to executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserViewModel.getCurrency() {
    val result = withContext(Dispatchers.IO) { currencyResponse() }
    // The currency success and error handlers are passed as that call's two callbacks.
    executeResponse(result, "getCurrency", { onCurrencySuccess(result) }, { onCurrencyError(result) })
}
