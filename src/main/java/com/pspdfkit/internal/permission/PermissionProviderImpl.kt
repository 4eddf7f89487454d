/*
 * Answers feature and permission queries using the package manager of the application context and
 * ContextCompat.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.getSupportPackageInfo

internal class PermissionProviderImpl(context: Context) : PermissionProvider {
    /**
     * Only the application context is kept, so an activity passed in is never retained by this
     * provider.
     */
    private val context: Context = context.applicationContext

    override fun hasFeature(feature: String): Boolean {
        return context.packageManager.hasSystemFeature(feature)
    }

    override fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun hasPermissionInManifest(requiredPermission: String): Boolean {
        return try {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val packageInfo = packageManager.getSupportPackageInfo(
                packageName, PackageManager.GET_PERMISSIONS
            )

            // Yields false when the package declares no permissions (null array) or when the
            // package lookup throws NameNotFoundException.
            packageInfo.requestedPermissions?.any { it == requiredPermission } ?: false
        } catch (ignore: PackageManager.NameNotFoundException) {
            false
        }
    }
}
