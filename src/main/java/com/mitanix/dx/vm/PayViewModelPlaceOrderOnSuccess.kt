/*
 * Stores the order response's String data in mPlaceOrder.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun PayViewModel.placeOrderOnSuccess(response: HttpResult<String>) {
    mPlaceOrder.value = response.data
}
