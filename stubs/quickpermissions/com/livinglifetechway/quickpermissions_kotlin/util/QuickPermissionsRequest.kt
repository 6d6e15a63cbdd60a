// Replacement for QuickPermissions QuickPermissionsRequest: one pending permission request, written from the app's calls.
package com.livinglifetechway.quickpermissions_kotlin.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class QuickPermissionsRequest internal constructor(
    internal val activity: Activity,
    val permissions: Array<out String>,
    internal val options: QuickPermissionsOptions,
    internal val callback: () -> Unit
) {
    var deniedPermissions: List<String> = emptyList()
        internal set
    var permanentlyDeniedPermissions: List<String> = emptyList()
        internal set

    fun openAppSettings() {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
