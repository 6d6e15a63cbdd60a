package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 收藏商品：IO -> addWishList(groupName) -> executeResponse */
internal suspend fun UserViewModel.runAddWishList(groupName: String) {
    // groupName is handed to addWishList unchanged, off the caller's thread.
    val result = withContext(Dispatchers.IO) {
        repository.addWishList(groupName)
    }
    executeResponse(
        result,
        "addWishList",
        { mAddWish.value = true },
        { mMsg.value = result.msg }
    )
}
