/*
 * Loads pay types for a currency, country and order on the IO dispatcher, then passes the response
 * to executeResponse.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun PayViewModel.getPayType(currency: String,country: String,orderNumber: String) = viewModelScope.launch {

    val response = withContext(Dispatchers.IO) {
        repository.getPayType(currency,country,orderNumber)
    }
     // The first lambda stores the data in mPayType and the second stores the message in mMsg.
     executeResponse(response, "getPayType", { mPayType.value = response.data }, { mMsg.value = response.msg})
}
