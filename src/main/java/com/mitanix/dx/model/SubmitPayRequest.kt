/*
 * Sends a caller-built string unchanged as a UTF-8 JSON body to the service's submitPay call.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun submitPayRequest(body: String) =
    RetrofitHelper.service.submitPay(
        body.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
