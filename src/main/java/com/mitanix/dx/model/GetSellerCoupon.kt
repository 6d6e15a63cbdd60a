/*
 * Suspending Repository extension forwarding its four string arguments, order unchanged, to
 * RetrofitHelper.service.getSellerCoupon.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

suspend fun Repository.getSellerCoupon(brandId: String, categoryPath: String, spu: String, storeId: String) =
    RetrofitHelper.service.getSellerCoupon(brandId, categoryPath, spu, storeId)
