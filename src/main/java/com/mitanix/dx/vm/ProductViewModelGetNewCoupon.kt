package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductViewModel.`getNewCoupon`() {
    val response = withContext(Dispatchers.IO){
        repository.getNewCoupon()
    }
    // The cast throws ClassCastException unless mNewArrivalCoupons actually holds a
    // MutableLiveData, and failures surface through mMsg instead.
    executeResponse(
        response,
        tag = "getNewCoupon",
        success = { (mNewArrivalCoupons as MutableLiveData).value = response.data },
        failure = { mMsg.value = response.msg }
    )
}
