/*
 * Builds a coroutine block that loads the cart on IO, then lets executeResponse pick the branch
 * that sets mCart or mMsg.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only the block is returned; nothing runs until the caller launches it.
 */
fun CartViewModel.getCartBlock(): suspend CoroutineScope.() -> Unit = {
    val result = withContext(Dispatchers.IO) { repository.getCart() }

    executeResponse(result, "getCart", { onGetCartSuccess(result) }, { onGetCartFailure(result) })
}

internal fun CartViewModel.onGetCartSuccess(result: HttpResult<*>) {
    (mCart as MutableLiveData<Any?>).value = result.data
}

internal fun CartViewModel.onGetCartFailure(result: HttpResult<*>) {
    mMsg.value = result.msg
}
