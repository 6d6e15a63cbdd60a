/*
 * Signals card deletion by setting the shared flag to true.
 */
package com.mitanix.dx.vm

suspend fun UserViewModel.delCreditCardSucceeded() {
    mDelCreditCard.value = true
}
