/*
 * Passes page and type straight to repository.getNotificationList, returning its result unchanged.
 */
package com.mitanix.dx.vm

internal suspend fun UserViewModel.fetchNotificationList(page: Int, type: String) = repository.getNotificationList(page, type)
