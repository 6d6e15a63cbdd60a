/*
 * Serializes the map to JSON and sends it as the body of the shared service's goToCheckOut call.
 */
package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Suspends until the checkout call returns.
 */
internal suspend fun toCheckoutRequest(map: ArrayMap<*, *>) =
    RetrofitHelper.service.goToCheckOut(
        map.toJsonString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
