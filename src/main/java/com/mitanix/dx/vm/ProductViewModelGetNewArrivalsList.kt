package com.mitanix.dx.vm

import com.mitanix.dx.model.ProductList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *新品到货请求
 **/
suspend fun ProductViewModel.getNewArrivalsList(id: Int, page: Int, key: String) {
    val response = withContext(Dispatchers.IO) {
        repository.getNewArrivalsList(id, page, key)
    }
    // Success casts response.data to ProductList; any other type throws ClassCastException here.
    executeResponse(response, "getNewArrivalsList",
        { mProduct.value = (response.data as ProductList).data },
        { mMsg.value = response.msg })
}
