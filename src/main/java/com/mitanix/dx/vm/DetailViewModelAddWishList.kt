package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailViewModel.addWishList(groupName: String) {
    // The request runs on IO; result handling resumes on the caller's context.
    val result = withContext(Dispatchers.IO) {
        addWishListResponse(groupName)
    }
    executeResponse(
        result,
        function = "addWishList",
        success = { onAddWishListSuccess(result) },
        error = {
            onAddWishListError(result)
        }
    )
}
