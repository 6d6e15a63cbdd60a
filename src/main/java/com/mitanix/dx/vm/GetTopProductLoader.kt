/*
 * Fetches the top product on the IO dispatcher through the view model's repository and publishes
 * the outcome to view-model fields.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载置顶商品.
 */
internal class GetTopProductLoader(private val viewModel: HomeViewModel) {
    suspend fun load(scope: CoroutineScope) {
        val result = withContext(Dispatchers.IO) {
            viewModel.repository.getTopProduct()
        }

        // The response goes to executeResponse with a label and two callbacks: one stores the data
        // in mTopProduct, the other stores the message in mMsg.
        viewModel.executeResponse(
            result,
            "getTopProduct",
            {
                viewModel.mTopProduct.value = result.data
            },
            {
                viewModel.mMsg.value = result.msg
            }
        )
    }
}
