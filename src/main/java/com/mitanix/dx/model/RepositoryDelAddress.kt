package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 功能作用：删除收货地址
 */
suspend fun delAddress(map: ArrayMap<String, Any>) = RetrofitHelper.service.delAddress(map.toJsonString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
