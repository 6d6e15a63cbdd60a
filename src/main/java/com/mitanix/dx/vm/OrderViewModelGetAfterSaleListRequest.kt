/*
 * Forwards the page, order number and time range unchanged to repository.getAfterSaleList and
 * returns its result.
 */
package com.mitanix.dx.vm

internal suspend fun OrderViewModel.getAfterSaleListRequest(
    page: Int,
    orderNumber: String,
    startTime: String,
    endTime: String,
) = repository.getAfterSaleList(page, orderNumber, startTime, endTime)
