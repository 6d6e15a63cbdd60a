/*
 * Fetches the sup overview for one spu on the IO dispatcher, then gives the result to
 * executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SupOverviewLoader(private val model: DetailViewModel, private val spu: String) {
    suspend fun load() {
        val result = withContext(Dispatchers.IO) {
            model.repository.getSupOverview(spu)
        }
        // Once withContext returns, this runs on the caller's dispatcher; one callback stores data
        // in mDescriptions, the other stores msg in mMsg.
        model.executeResponse(result, "getSupOverview", {
            model.mDescriptions.value = result.data
        }, {
            model.mMsg.value = result.msg
        })
    }
}
