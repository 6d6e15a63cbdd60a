package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * The key is fixed, so this only ever requests cancel-reason configuration.
 */
suspend fun Repository.getOrderConfig() = RetrofitHelper.service.getOrderConfig("order_cancel_reason")
