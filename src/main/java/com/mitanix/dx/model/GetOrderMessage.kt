package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * orderId is an Int here; no range check happens before the call.
 */
suspend fun Repository.getOrderMessage(orderId: Int) = RetrofitHelper.service.getOrderMessage(orderId)
