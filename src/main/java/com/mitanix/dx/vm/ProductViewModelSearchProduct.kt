package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductViewModel.searchProductRequest(page: Int, word: String, sale: String, price: String, review: String, time: String) {
    val productList = withContext(Dispatchers.IO) { repository.searchProduct(page, word, sale, price, review, time) }
    // Assigned after withContext returns, so on the caller's dispatcher, not IO. A failure answer
    // has no list; its message goes to mMsg, as with the other loaders.
    if (productList.data != null) mProduct.value = productList.data else mMsg.value = productList.msg
}
