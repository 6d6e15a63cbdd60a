package com.mitanix.dx.model

import android.util.ArrayMap
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.toJsonString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 功能作用：获取产品分类列表
 */
suspend fun getCategoryPageList(map: ArrayMap<String, Any>) = RetrofitHelper.service.getCategoryPageList(map.toJsonString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
