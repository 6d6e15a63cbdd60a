/*
 * Loads the floating banner list on the IO dispatcher, then gives model.executeResponse two
 * callbacks: one writes the data into mBanner, the other writes the message into mMsg.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Banner
import com.mitanix.dx.model.HttpResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FloatBannersLoader(
    private val model: HomeViewModel,
) {
    suspend fun load() {
        val response:  HttpResult<List<Banner>> =
            withContext(Dispatchers.IO) { model.repository.getFloatBanners() }
        // Both lambdas read the captured response rather than a parameter, so they see the same
        // object that was handed in.
        model.executeResponse(response, tag = "getFloatBanners",
            success = { model.mBanner.value = response.data },
            failure = { model.mMsg.value = response.msg })
    }
}
