/*
 * Pushes a response's payload into the view model's mCoupon; the cast lets a wildcard-typed
 * payload be set.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

/**
 * Update coupon
 */
internal class UseCouponDataUpdate(
        private val vm: CartViewModel,
        private val response: HttpResult<*>
) {

    fun run() {
        (vm.mCoupon as MutableLiveData<Any?>).setValue(response.data)
    }

}
