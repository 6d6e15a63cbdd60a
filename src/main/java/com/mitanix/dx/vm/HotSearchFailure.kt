/*
 * Writes the message of a held hot-search response into model.mMsg when run is called.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

class HotSearchFailure(
    private val model: HomeViewModel,
    private val response: HttpResult<List<String>>,
) {
    fun run() {
        model.mMsg.value = response.msg
    }
}
