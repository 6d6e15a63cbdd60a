package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Related API
 */
suspend fun DetailViewModel.getRelatedProduct(spu: String) {
    // The fetch runs on the IO dispatcher; executeResponse and its callbacks run after it returns,
    // back on the caller's dispatcher.
    val response = withContext(Dispatchers.IO) { repository.fetchRelatedProduct(spu) }
    executeResponse(response, "getRelatedProduct", {
        onRelatedProductSuccess(response)
    }, {
        onRelatedProductError(response)
    })
}

suspend fun DetailViewModel.getReviewsList(productId: String, page: String) {
    val response = withContext(Dispatchers.IO) { repository.getReviewsList(productId, page) }
    executeResponse(response, "getReviewsList", {
        // On failure the list keeps its previous value; only mMsg is updated.
        mReviewList.value = response.data
    }, {
        mMsg.value = response.msg
    })
}

suspend fun DetailViewModel.getSellerCoupon(brandId: String, categoryPath: String, spu: String, storeId: String) {
    val response = withContext(Dispatchers.IO) {
        repository.getSellerCoupon(brandId, categoryPath, spu, storeId)
    }
    executeResponse(response, "getSellerCoupon", {
        mDetailCoupons.value = response.data
    }, {
        mMsg.value = response.msg
    })
}
