package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData

import com.mitanix.dx.model.HttpResult

internal class PayTokenSuccess(
    private val model: PayViewModel,
    private val response: HttpResult<String>
) {

    /**
     * This replaces any earlier token and must be called on the main thread.
     */
    suspend fun run() {
        // mPayToken is exposed as read-only LiveData
        (model.mPayToken as MutableLiveData).value = response.data
    }
}
