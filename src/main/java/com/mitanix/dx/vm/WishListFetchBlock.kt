/*
 * Suspends on the repository's wish-list fetch and returns its result unchanged.
 */
package com.mitanix.dx.vm

internal class WishListFetchBlock(private val viewModel: UserViewModel) {
    suspend fun run() = viewModel.repository.getWishList()
}
