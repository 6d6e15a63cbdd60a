/*
 * Builds coroutine blocks for product lists shown with the cart: related products by spu and
 * recommendations by page, each fetched on IO and routed by executeResponse into the same mProduct
 * or mMsg setters.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun CartViewModel.onGetCartRelatedProductSuccess(result: HttpResult<*>) {
    (mProduct as MutableLiveData<Any?>).value = result.data
}

internal fun CartViewModel.onGetCartRelatedProductFailure(result: HttpResult<*>) {
    mMsg.value = result.msg
}

internal fun CartViewModel.getCartRelatedProductBlock(spu: String): suspend CoroutineScope.() -> Unit = {
    val result = withContext(Dispatchers.IO) { repository.getCartRelatedProduct(spu) }
    executeResponse(result, "getCartRelatedProduct", { onGetCartRelatedProductSuccess(result) }, { onGetCartRelatedProductFailure(result) })
}

/**
 * Reuses the related-product handlers, so a recommendation page and a related-product result both
 * replace the same mProduct value.
 */
internal fun CartViewModel.getRecommendBlock(page: Int): suspend CoroutineScope.() -> Unit = {
    val result = withContext(Dispatchers.IO) { repository.getRecommend(page) }
    executeResponse(result, "getRecommend", { onGetCartRelatedProductSuccess(result) }, { onGetCartRelatedProductFailure(result) })
}
