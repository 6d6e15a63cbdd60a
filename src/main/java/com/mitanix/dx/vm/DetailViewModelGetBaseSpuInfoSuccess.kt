package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

/**
 * Sets the value directly, so callers must be on the main thread.
 */
suspend fun DetailViewModel.getBaseSpuInfoSuccess(response: HttpResult<*>) {
    // mDetail is exposed read-only, so it is written through its mutable type
    @Suppress("UNCHECKED_CAST")
    (mDetail as MutableLiveData<Any?>).value = response.data
}
