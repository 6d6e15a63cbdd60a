/*
 * Loads currency through the repository on the IO dispatcher, then routes the response.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun UserViewModel.loadCurrency() {
    val response = withContext(Dispatchers.IO) {
        repository.getCurrency()
    }
    // The success lambda sets mCurrency; the other lambda sets mMsg.
    executeResponse(response, "getCurrency", {
        mCurrency.value = response.data
    }, {
        mMsg.value = response.msg
    })
}
