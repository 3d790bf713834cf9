/* Stand-in for XXPermissions (not served by any registry here): permission checks and requests over the platform's own. */
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

interface OnPermissionCallback {
    fun onGranted(permissions: List<String>, all: Boolean)

    fun onDenied(permissions: List<String>, never: Boolean) {}
}

class XXPermissions private constructor(private val activity: Activity) {
    private val permissions = ArrayList<String>()

    fun permission(vararg permission: String) = apply { permissions.addAll(permission) }

    /** Answers at once when all are held, else asks the user and answers with the result. */
    fun request(callback: OnPermissionCallback) {
        val denied = permissions.filterNot { isGranted(activity, it) }
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true)
            return
        }
        // Any Activity that is not a ComponentActivity throws ClassCastException here; the library
        // accepts any Activity.
        val registry = (activity as ComponentActivity).activityResultRegistry
        val key = "XXPermissions#" + System.nanoTime()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val granted = permissions.filter { isGranted(activity, it) || result[it] == true }
            if (granted.size == permissions.size) callback.onGranted(granted, true)
            else {
                if (granted.isNotEmpty()) callback.onGranted(granted, false)
                // never is always false here; the library passes true when the user can no longer
                // be asked.
                callback.onDenied(permissions - granted.toSet(), false)
            }
        }
        launcher.launch(denied.toTypedArray())
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)

        @JvmStatic
        fun isGranted(context: Context, vararg permissions: String): Boolean = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
