/*
 * Copies the message of a failed after-sale list result into mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun OrderViewModel.getAfterSaleListFailure(result: HttpResult<*>) {
    mMsg.value = result.msg
}
