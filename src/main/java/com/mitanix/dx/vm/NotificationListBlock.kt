/*
 * Fetches one page of notifications for a given type, then hands the result to the view model's
 * response handler.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NotificationListBlock(
    private val viewModel: UserViewModel,
    val page: Int,
    val type: String
) {
    suspend fun run() {
        // The fetch runs on Dispatchers.IO, and this call suspends until it returns.
        val result = withContext(Dispatchers.IO) { viewModel.fetchNotificationList(page, type) }
        viewModel.executeResponse(result, "getNotificationList", {
            viewModel.notificationListSuccess(result)
        }, { viewModel.notificationListError(result) })
    }
}
