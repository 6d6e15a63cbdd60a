/*
 * Stores a response's untyped data in the view model's wish-list LiveData.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

internal class WishListSuccessBlock(
    private val viewModel: UserViewModel,
    private val response: HttpResult<*>
) {
    fun run() {
        // Casting to MutableLiveData<Any?> lets the untyped data be assigned without a
        // compile-time type check.
        @Suppress("UNCHECKED_CAST")
        (viewModel.mWishList as MutableLiveData<Any?>).value = response.data
    }
}
