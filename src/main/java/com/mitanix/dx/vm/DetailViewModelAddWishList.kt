/*
 * Adds a wish-list group asynchronously, routing the response to success or failure handlers.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun DetailViewModel.addWishList(groupName: String) {
    viewModelScope.launch {
        // The repository call runs on the IO dispatcher, off the main thread.
        val response = withContext(Dispatchers.IO) { repository.addWishList(groupName) }
        executeResponse(response, "addWishList", { addWishListSuccess(response) }, { addWishListFailed(response) })
    }
}
