/*
 * Serializes the order map with toJsonString and posts it through the shared Retrofit service's
 * placeOrder call.
 */
package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The body is labelled as JSON with a UTF-8 charset.
 */
internal suspend fun placeOrderRequest(map: ArrayMap<*, *>) = RetrofitHelper.service.placeOrder(
    map.toJsonString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
)
