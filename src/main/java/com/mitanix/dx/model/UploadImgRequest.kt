/*
 * Passes the list to the service's uploadImg call, and the unchecked cast checks no element types.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper
import okhttp3.MultipartBody

@Suppress("UNCHECKED_CAST")
internal suspend fun uploadImgRequest(part: List<*>) = RetrofitHelper.service.uploadImg(part as List<MultipartBody.Part>)
