/*
 * Fetches the top product on the IO dispatcher so repository work leaves the caller's dispatcher.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.getTopProduct() {
    val result = withContext(Dispatchers.IO) {
        repository.getTopProduct()
    }
    // executeResponse receives setters for mTopProduct and mMsg, tagged "getTopProduct".
    executeResponse(result, "getTopProduct", { mTopProduct.value = result.data }, { mMsg.value = result.msg })
}
