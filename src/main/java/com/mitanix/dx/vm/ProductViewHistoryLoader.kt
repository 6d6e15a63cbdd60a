package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ProductViewHistoryLoader — 商品瀏覽記錄
 *
 * 在 IO 執行緒查詢 getProductViewHistory，再交給 executeResponse 處理結果。
 */
class ProductViewHistoryLoader(
    private val viewModel: DetailViewModel,
    private val spu: String
) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) {
            viewModel.repository.getProductViewHistory(spu)
        }

        // Back on the caller's dispatcher; LiveData.value may only be set on the main thread.
        viewModel.executeResponse(
            response,
            "getProductViewHistory",
            { viewModel.mProductView.value = response.data },
            { viewModel.mMsg.value = response.msg }
        )
    }
}
