package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

/**
 * Related products go to mProduct, apart from mCart. Failures share mMsg.
 */
internal fun CartViewModel.onGetCartRelatedProductSuccess(result: HttpResult<*>) {
    (mProduct as MutableLiveData<Any?>).value = result.data
}

internal fun CartViewModel.onGetCartRelatedProductFailure(result: HttpResult<*>) {
    mMsg.value = result.msg
}
