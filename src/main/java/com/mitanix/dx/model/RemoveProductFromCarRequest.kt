/*
 * Sends the map as a UTF-8 JSON body to the shared service's removeFromCart call.
 */
package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * It suspends, so it must be called from a coroutine.
 */
internal suspend fun removeProductFromCarRequest(map: ArrayMap<*, *>) =
    RetrofitHelper.service.removeFromCart(
        map.toJsonString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    )
