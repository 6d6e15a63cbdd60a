/*
 * Fetches one product's base info and hands it to the view model, which decides whether the detail
 * holder or the message holder gets updated.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * BaseSpuInfoLoader — 產品基本資訊載入
 *
 * 在 IO 執行緒查詢 getBaseSpuInfo，再交給 executeResponse 處理結果。
 */
class BaseSpuInfoLoader(
    private val viewModel: DetailViewModel,
    private val spu: String
) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) {
            viewModel.repository.getBaseSpuInfo(spu)
        }

        // Both lambdas capture response itself, not a parameter, so either one writes fields of
        // this same fetched object; the string matches the repository method's name.
        viewModel.executeResponse(
            response,
            "getBaseSpuInfo",
            { viewModel.mDetail.value = response.data },
            { viewModel.mMsg.value = response.msg }
        )
    }
}
