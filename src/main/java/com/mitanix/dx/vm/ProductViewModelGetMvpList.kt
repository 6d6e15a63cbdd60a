/*
 * Fetches one page of MVP products on Dispatchers.IO, then passes the response and two callbacks
 * to executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProductViewModel.getMvpList(id: Int, page: Int, key: String, value: String) {
    val response = withContext(Dispatchers.IO) { repository.getMvpList(id, page, key, value) }
    executeResponse(response, "getMvpList", {
        // The first callback publishes the nested data.data to mProduct, and the second publishes
        // the response message to mMsg.
        mProduct.value = response.data.data }, { mMsg.value = response.msg })
}
