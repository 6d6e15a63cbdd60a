/*
 * Fetches the wish list on a background thread, then passes the result to executeResponse along
 * with a success-block lambda and an error-block lambda.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UserViewModel.getWishList() {
    // withContext returns to the caller's context once the fetch finishes, so both handlers run
    // there and not on Dispatchers.IO.
    val response: HttpResult<*> = withContext(Dispatchers.IO) {
        WishListFetchBlock(this@getWishList).run()
    }
    executeResponse(response, "getWishList", {
        WishListSuccessBlock(this@getWishList, response).run()
    }, {
        WishListErrorBlock(this@getWishList, response).run()
    })
}
