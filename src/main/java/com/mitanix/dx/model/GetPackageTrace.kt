/*
 * Suspending Repository extension forwarding a tracking number to
 * RetrofitHelper.service.getPackageTrace.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

suspend fun Repository.getPackageTrace(trackingNumber: String) =
    RetrofitHelper.service.getPackageTrace(trackingNumber)
