/*
 * Delegates the credit-card request to the repository and returns its result unchanged.
 */
package com.mitanix.dx.vm

internal suspend fun UserViewModel.creditCardResponse() = repository.getCreditCard()
