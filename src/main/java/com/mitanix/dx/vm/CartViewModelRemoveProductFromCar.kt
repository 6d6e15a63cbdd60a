/*
 * Returns a suspend block that sends the removal list to the repository on the IO dispatcher.
 * After that call finishes, the block publishes the returned cart count on success, or the
 * response message on failure, on the caller's context.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.RemoveProductModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将商品从购车车中删除
 *
 */
internal fun CartViewModel.removeProductFromCarBlock(list: ArrayList<RemoveProductModel>): suspend CoroutineScope.() -> Unit = {

    val response = withContext(Dispatchers.IO) {
        repository.removeProductFromCar(list)
    }

    executeResponse(response, "removeProductFromCar",
        success = {
            mRemove.value = response.data.cartNums
        },
        failure = {
            mMsg.value = response.msg
        })

}
