/*
 * Loads the products of one wish-list group on Dispatchers.IO. It then gives executeResponse two
 * lambdas: one posts response.data to mWishListProduct and the other posts response.msg to mMsg.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UserViewModel.getWishListProduct(groupId: Int) {
    val response: HttpResult<*> = withContext(Dispatchers.IO) {
        repository.getWishListProduct(groupId)
    }
    executeResponse(response, "getWishListProduct", {
        (mWishListProduct as MutableLiveData<Any?>).value = response.data
    }, {
        mMsg.value = response.msg
    })
}
