/*
 * Fetches one page of top sellers for id, key and value on the IO dispatcher and routes the
 * outcome through executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProductViewModel.fetchTopSellerList(
    id: Int,
    page: Int,
    key: String,
    value: String
) {
    // withContext resumes on the caller's dispatcher, so the lambdas below do not run on IO.
    val result =
        withContext(Dispatchers.IO) {
            repository.getTopSellerList(id, page, key, value)
        }
    executeResponse(result, "getTopSellerList", {
        // The inner list of the ProductList replaces mProduct.
        mProduct.value = result.data.data
    }, { mMsg.value = result.msg })
}
