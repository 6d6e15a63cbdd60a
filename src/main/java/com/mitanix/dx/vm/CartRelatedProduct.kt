/*
 * Fetches products related to an spu on the IO dispatcher and returns the raw result; separate
 * handlers put its data or message into LiveData.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderViewModel.cartRelatedProductResponse(spu: String) =
    withContext(Dispatchers.IO) {
        repository.getCartRelatedProduct(spu)
    }

/**
 * The unchecked cast lets data of any type be set on mProduct.
 */
@Suppress("UNCHECKED_CAST")
fun OrderViewModel.cartRelatedProductSuccess(response: HttpResult<*>) {
    (mProduct as MutableLiveData<Any?>).value = response.data
}

fun OrderViewModel.cartRelatedProductFailure(response: HttpResult<*>) {
    mMsg.value = response.msg
}
