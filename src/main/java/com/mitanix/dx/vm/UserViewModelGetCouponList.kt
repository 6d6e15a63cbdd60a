/*
 * Loads one page of coupons for a status, then publishes either the list or the message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserViewModel.getCouponList(page: Int, status: String) {
    // The request runs on the IO dispatcher, and execution then resumes in the caller's context.
    val result = withContext(Dispatchers.IO) { repository.getCouponList(page, status) }
    executeResponse(result, "getCouponList", { mCouponList.value = result.data }, { mMsg.value = result.msg })
}
