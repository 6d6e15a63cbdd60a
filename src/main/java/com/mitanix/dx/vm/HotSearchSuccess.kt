package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData

import com.mitanix.dx.model.HttpResult

class HotSearchSuccess(
    private val model: HomeViewModel,
    private val response: HttpResult<List<String>>,
) {
    /**
     * mWord is cast because it isn't declared mutable; main thread only.
     */
    fun run() {
        (model.mWord as MutableLiveData).value = response.data
    }
}
