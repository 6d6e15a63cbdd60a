/*
 * Sends an add-wish request on the IO dispatcher, then hands the response to executeResponse.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun DetailViewModel.addWishRequest(spu: String, price: String, groupId: Int) {
    viewModelScope.launch {
        val response = withContext(Dispatchers.IO) { repository.addWish(spu, price, groupId) }
        // The first branch publishes the requested spu, not the response data.
        executeResponse(response, "addWish", { addWishSuccess(spu) }, { addWishFailed(response) })
    }
}
