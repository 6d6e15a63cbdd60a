package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * Uploads image parts via the repository on the IO dispatcher, then executeResponse publishes a
 * value or message.
 */
suspend fun UserViewModel.uploadImgBlock(body: List<MultipartBody.Part>) {
    val response = withContext(Dispatchers.IO) { repository.uploadImg(body) }
    executeResponse(response, "uploadImg", {
        // Only the first entry of response.data is published, even if several parts were uploaded.
        mUploadImg.value = response.data[0]
    }, {
        mMsg.value = response.msg
    })
}
