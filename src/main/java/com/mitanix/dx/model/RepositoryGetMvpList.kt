package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 功能作用：获取MVP产品列表
 */
suspend fun getMvpList(map: ArrayMap<String, Any>) = RetrofitHelper.service.getMvpList(map.toJsonString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
