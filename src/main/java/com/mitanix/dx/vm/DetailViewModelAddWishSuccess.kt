/*
 * Publishes spu parsed as Int; a non-numeric spu throws NumberFormatException.
 */
package com.mitanix.dx.vm

internal fun DetailViewModel.addWishSuccess(spu: String) {
    mAddWish.value = spu.toInt()
}
