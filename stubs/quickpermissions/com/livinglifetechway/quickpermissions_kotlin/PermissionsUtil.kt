// Replacement for QuickPermissions (Kotlin): runs a block once the given permissions are granted, written from the app's calls.
package com.livinglifetechway.quickpermissions_kotlin

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsRequest

fun AppCompatActivity.runWithPermissions(
    vararg permissions: String,
    options: QuickPermissionsOptions = QuickPermissionsOptions(),
    callback: () -> Unit
): Any? = runOrRequest(this, supportFragmentManager, permissions, options, callback)

fun Fragment.runWithPermissions(
    vararg permissions: String,
    options: QuickPermissionsOptions = QuickPermissionsOptions(),
    callback: () -> Unit
): Any? = runOrRequest(requireActivity(), childFragmentManager, permissions, options, callback)

private fun runOrRequest(
    activity: Activity,
    fm: FragmentManager,
    permissions: Array<out String>,
    options: QuickPermissionsOptions,
    callback: () -> Unit
): Any? {
    if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
        return callback()
    }
    val fragment = PermissionCheckerFragment()
    fragment.request = QuickPermissionsRequest(activity, permissions, options, callback)
    fm.beginTransaction().add(fragment, PermissionCheckerFragment.TAG).commitAllowingStateLoss()
    return null
}

/** Headless fragment that asks for the permissions and hands the answer to the request. */
internal class PermissionCheckerFragment : Fragment() {
    var request: QuickPermissionsRequest? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system without its request: nothing left to ask.
        val req = request ?: return remove()
        requestPermissions(req.permissions, REQUEST_CODE)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val req = request ?: return
        if (requestCode != REQUEST_CODE) return
        request = null
        val denied = req.permissions.filter {
            ContextCompat.checkSelfPermission(req.activity, it) != PackageManager.PERMISSION_GRANTED
        }
        req.deniedPermissions = denied
        req.permanentlyDeniedPermissions = denied.filter { !shouldShowRequestPermissionRationale(it) }
        remove()
        if (denied.isEmpty()) {
            req.callback()
            return
        }
        val method = if (req.permanentlyDeniedPermissions.isNotEmpty()) {
            req.options.permanentDeniedMethod ?: req.options.permissionsDeniedMethod
        } else {
            req.options.permissionsDeniedMethod
        }
        // When neither method is set, a refusal here is silently dropped, whereas QuickPermissions
        // by default shows its own rationale and permanently-denied dialogs.
        method?.invoke(req)
    }

    private fun remove() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "QuickPermissionsFragment"
        private const val REQUEST_CODE = 199
    }
}
