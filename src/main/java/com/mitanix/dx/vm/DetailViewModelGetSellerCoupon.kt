/*
 * Extends DetailViewModel with a coroutine that publishes seller coupons to mDetailCoupons, or an
 * error message to mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载经销商优惠券。
 *
 * 在 IO 线程请求数据，再按结果分发到成功或失败处理。
 */
suspend fun DetailViewModel.getSellerCoupon(
    brandId: String,
    categoryPath: String,
    spu: String,
    storeId: String,
) {
    val response = withContext(Dispatchers.IO) {
        repository.getSellerCoupon(brandId, categoryPath, spu, storeId)
    }
    // Both callbacks read the captured response, so each sees the same result.
    executeResponse(response, "getSellerCoupon", {
        mDetailCoupons.value = response.data
    }) {
        mMsg.value = response.msg
    }
}
