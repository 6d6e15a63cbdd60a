/*
 * Suspending Repository extension passing an order number straight to
 * RetrofitHelper.service.getPayToken.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

suspend fun Repository.getPayToken(orderNumber: String) = RetrofitHelper.service.getPayToken(orderNumber)
