/*
 * Casts the response data to Coupons and publishes its coupon list.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Coupons
import com.mitanix.dx.model.HttpResult

internal fun CartViewModel.applyCoupons(response: HttpResult<*>) {

    mCoupons.value = (response.data as Coupons).coupons

}
