// Replacement for QuickPermissions QuickPermissionsOptions: what to call when permissions are refused, written from the app's calls.
package com.livinglifetechway.quickpermissions_kotlin.util

class QuickPermissionsOptions(
    val permanentDeniedMethod: ((QuickPermissionsRequest) -> Unit)? = null,
    val permissionsDeniedMethod: ((QuickPermissionsRequest) -> Unit)? = null
)
