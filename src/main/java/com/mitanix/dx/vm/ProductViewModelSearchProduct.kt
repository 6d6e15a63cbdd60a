package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductViewModel.searchProductRequest(page: Int, word: String, sale: String, price: String, review: String, time: String) {
    val productList = withContext(Dispatchers.IO) { repository.searchProduct(page, word, sale, price, review, time) }
    // Assigned after withContext returns, so on the caller's dispatcher, not IO.
    mProduct.value = productList.data
}
