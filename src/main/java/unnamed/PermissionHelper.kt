package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Every flag is an int in "sp_allow_policy": 0 until set, then 1. Values last until app data is
 * cleared.
 */
object PermissionHelper {
    fun getPolicyState(context: Context): Int {
        val preferences = context.getSharedPreferences("sp_allow_policy", Context.MODE_PRIVATE)
        return preferences.getInt("policy", 0)
    }

    fun savePolicyAccepted(context: Context) {
        val preferences = context.getSharedPreferences("sp_allow_policy", Context.MODE_PRIVATE)
        preferences.edit().apply {
            putInt("policy", 1)
            apply()
        }
    }

    fun hasCameraPermission(activity: Activity?): Boolean {
        // Below API 23 permissions are granted at install, so these checks always pass there.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            // A null activity gives false.
            activity?.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Returns true only on the first call, which records the camera prompt. Later calls return
     * false.
     */
    fun markCameraPermissionAsked(context: Context): Boolean {
        val preferences = context.getSharedPreferences("sp_allow_policy", Context.MODE_PRIVATE)
        val asked = preferences.getInt("camera_permission", 0) != 0
        if (!asked) {
            preferences.edit().apply {
                putInt("camera_permission", 1)
                apply()
            }
        }
        return !asked
    }

    fun requestCameraPermission(activity: Activity?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            val permissions = arrayOf(
                Manifest.permission.CAMERA,
            )
            // Every request here uses code 565, so results cannot be told apart by request code.
            activity.requestPermissions(permissions, 565)
        }
    }

    fun hasStoragePermissions(activity: Activity?): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            // Both read and write must be granted. A null activity gives false.
            activity?.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Also needs READ_PHONE_STATE. Returns false while anything is missing, even after the one
     * allowed prompt.
     */
    fun checkStoragePermissions(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        val needPermissions = mutableListOf<String>()
        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        for (permission in permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission)
            }
        }
        if (needPermissions.isEmpty()) {
            return true
        }
        // Only ask once; later calls just report the missing permissions
        if (PermissionHelper.getPermissionState(activity) == 0) {
            activity.requestPermissions(needPermissions.toTypedArray(), 565)
            PermissionHelper.savePermissionState(activity)
        }
        return false
    }

    fun requestStoragePermissions(activity: Activity?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        val needPermissions = mutableListOf<String>()
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        for (permission in permissions) {
            // With a null activity every permission counts as missing. The request is skipped and
            // false is returned.
            if (activity?.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                continue
            }
            needPermissions.add(permission)
        }
        if (needPermissions.isEmpty()) {
            return true
        }

        // Prompts on every call, unlike checkStoragePermissions.
        activity?.requestPermissions(
            needPermissions.toTypedArray(), 565
        )
        return false
    }

    fun getPermissionState(context: Context): Int {
        val preferences = context.getSharedPreferences("sp_allow_policy", Context.MODE_PRIVATE)
        return preferences.getInt("permission", 0)
    }

    fun savePermissionState(context: Context) {
        val preferences = context.getSharedPreferences("sp_allow_policy", Context.MODE_PRIVATE)
        preferences.edit().apply {
            putInt("permission", 1)
            apply()
        }
    }
}
