/*
 * Publishes the message of a failed base spu info response to mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

suspend fun DetailViewModel.getBaseSpuInfoError(response: HttpResult<*>) {
    mMsg.value = response.msg
}
