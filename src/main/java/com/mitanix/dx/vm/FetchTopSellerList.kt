package com.mitanix.dx.vm

import com.mitanix.dx.model.ProductList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProductViewModel.fetchTopSellerList(
    id: Int,
    page: Int,
    key: String,
    value: String
) {
    val result =
        withContext(Dispatchers.IO) {
            repository.getTopSellerList(id, page, key, value)
        }
    executeResponse(result, "getTopSellerList", {
        // The cast throws if data is not a ProductList; its inner list replaces mProduct.
        mProduct.value = (result.data as ProductList).data
    }, { mMsg.value = result.msg })
}
