/*
 * Only records newEmail in mChangeEmail; no repository call is made.
 */
package com.mitanix.dx.vm

fun UserViewModel.changeEmail(newEmail: String)  = launch {mChangeEmail.value = newEmail}
