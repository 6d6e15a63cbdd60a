/*
 * Publishes the integer data of a wish-list response to mAddWishList.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun DetailViewModel.addWishListSuccess(response: HttpResult<Int>) {
    mAddWishList.value = response.data
}
