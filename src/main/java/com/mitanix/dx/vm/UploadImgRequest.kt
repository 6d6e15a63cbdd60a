/*
 * Uploads multipart image parts through the view model's repository on the IO dispatcher, then
 * hands the response to the view model.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

internal class UploadImgRequest(
    private val model: OrderViewModel,
    private val part: List<MultipartBody.Part>
) {
    suspend fun run() {
        // Only the repository call runs on IO; the view model updates below resume on the caller's
        // dispatcher.
        val response = withContext(Dispatchers.IO) {
            model.repository.uploadImg(part)
        }
        model.executeResponse(
            response, "uploadImg",
            success = {
                model.mUploadImg.value = response.data
            },
            failure = {
                model.mMsg.value = response.msg
            })
    }
}
