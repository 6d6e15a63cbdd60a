/*
 * Publishes a banner response's message to mMsg for observers.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

/**
 *banner失败
 **/
fun ProductViewModel.newBannerFailure(response: HttpResult<*>) {
    mMsg.value = response.msg
}
