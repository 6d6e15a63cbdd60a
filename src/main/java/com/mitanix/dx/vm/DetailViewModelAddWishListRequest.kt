/*
 * Runs the wish-list request for groupName on the IO dispatcher, then passes its result to
 * executeResponse, which calls addWishListSuccess or addWishListFailed with that result.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailViewModel.addWishListRequest(groupName: String) {
    val result = withContext(Dispatchers.IO) {
        repository.addWishList(groupName)
    }
    executeResponse(
        result,
        tag = "addWishList",
        success = { addWishListSuccess(result) },
        failure = {
            addWishListFailed(result)
        }
    )
}
