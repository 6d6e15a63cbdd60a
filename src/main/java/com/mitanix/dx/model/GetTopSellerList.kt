/*
 * Serializes a map to JSON and sends it as the request body to
 * RetrofitHelper.service.getTopSellerList.
 */
package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun Repository.getTopSellerList(map : ArrayMap<*,*>) : Any?{
    val requestBody: RequestBody = map.toJsonString().toRequestBody(
        "application/json; charset=utf-8".toMediaTypeOrNull())
    // Result is typed Any?, so callers must cast it.
    return RetrofitHelper.service.getTopSellerList(requestBody)
}
