/*
 * Turns the map into a UTF-8 JSON body for the service's setSelectedState call.
 */
package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Entry types are unchecked, so toJsonString alone shapes the body.
 */
internal suspend fun setSelectedStateRequest(map: ArrayMap<*, *>) =
    RetrofitHelper.service.setSelectedState(
        map.toJsonString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    )
