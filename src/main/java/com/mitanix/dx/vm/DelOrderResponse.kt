/*
 * Deletes one order by number through the view model's repository, returning its HttpResult.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

class DelOrderResponse(
    private val viewModel: OrderViewModel,
    private val orderNumber: String
) {
    suspend fun run(): HttpResult<*> = viewModel.repository.delOrder(orderNumber)
}
