package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * RelatedProductLoader — 相關商品查詢
 *
 * 在 IO 執行緒查詢 getRelatedProduct，再交給 executeResponse 處理結果。
 */
class RelatedProductLoader(
    private val viewModel: DetailViewModel,
    private val spu: String
) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) {
            viewModel.repository.getRelatedProduct(spu)
        }

        // Back on the caller's dispatcher; LiveData.value may only be set on the main thread.
        viewModel.executeResponse(
            response,
            "getRelatedProduct",
            { viewModel.mRelatedProduct.value = response.data },
            { viewModel.mMsg.value = response.msg }
        )
    }
}
