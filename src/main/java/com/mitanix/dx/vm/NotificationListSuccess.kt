/*
 * Publishes the notification list from a response to mNotifications.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult
import com.mitanix.dx.model.Notifications

internal fun UserViewModel.notificationListSuccess(response: HttpResult<*>) {
    // Throws if data is null or not Notifications.
    mNotifications.value = (response.data as Notifications).data
}
