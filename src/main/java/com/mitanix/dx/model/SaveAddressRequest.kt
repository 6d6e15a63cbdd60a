/*
 * Serializes an Address with toJsonString and posts it as a UTF-8 JSON body to saveAddress.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Suspends until the service call completes.
 */
internal suspend fun saveAddressRequest(address:Address) = RetrofitHelper.service.saveAddress(address.toJsonString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
