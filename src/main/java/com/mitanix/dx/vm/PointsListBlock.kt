/*
 * Loads one page of points from the repository and publishes either its data or its message to the
 * view model's LiveData.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PointsListBlock(
    private val viewModel: UserViewModel,
    private val page: Int
) {
    suspend fun run() {
        // Suspends while the fetch runs on Dispatchers.IO.
        val result = withContext(Dispatchers.IO) { viewModel.repository.getPointsList(page) }
        viewModel.executeResponse(result, "getPointsList", {
            viewModel.mPoints.value = result.data
        }, {
            viewModel.mMsg.value = result.msg
        })
    }
}
