/*
 * Wraps Android runtime permission checks for one activity, requesting only the permissions not
 * yet granted and reporting granted at once when none remain. Because the system answers a request
 * asynchronously, the activity must pass its permission result on to handlePermissionsResult.
 */
package com.zalsaren.mirsdk_android

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionManager(private val activity: Activity) {

    interface PermissionCallback {
        fun onPermissionDenied()
        fun onPermissionGranted()
    }

    // Check and request permissions if needed
    fun checkAndRequestPermissions(permissions: Array<String>, requestCode: Int, callback: PermissionCallback) {
        val permissionsToRequest = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toTypedArray(), requestCode)
        } else {
            callback.onPermissionGranted()
        }
    }

    // Handle the result of the permission request
    fun handlePermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, callback: PermissionCallback) {
        // Granted only when every result is granted; an empty result array counts as denied, and
        // requestCode and permissions are not checked.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionGranted()
        } else {
            callback.onPermissionDenied()
        }
    }
}
