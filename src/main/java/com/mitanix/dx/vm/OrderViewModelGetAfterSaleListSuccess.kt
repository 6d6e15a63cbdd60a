/*
 * Writes the data of a successful after-sale list result into mOrders.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

/**
 * mOrders is cast to MutableLiveData<Any?> so that the untyped data of HttpResult<*> can be
 * assigned to it.
 */
internal fun OrderViewModel.getAfterSaleListSuccess(result: HttpResult<*>) {
    (mOrders as MutableLiveData<Any?>).value = result.data
}
