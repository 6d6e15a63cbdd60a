/*
 * Fetches a pay token for an order on the IO dispatcher, then hands the response to
 * executeResponse with setters for mPayToken and mMsg.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun PayViewModel.getPayToken(orderNumber: String) = viewModelScope.launch {
    val response = withContext(Dispatchers.IO) {
        repository.getPayToken(orderNumber)
    }
    executeResponse(response, "getPayToken", { mPayToken.value = response.data }, { mMsg.value = response.msg })
}
