package com.pspdfkit.internal.permission

import android.content.Context

internal interface PermissionProvider {

    /**
     * True when the device declares the given system feature.
     */
    fun hasFeature(feature: String): Boolean

    /**
     * @return true if the permission was granted to the app (at runtime in case of Android version 23+)
     */
    fun hasPermission(permission: String): Boolean

    /**
     * @return true if the app has the given permission declared in its AndroidManifest.xml
     */
    fun hasPermissionInManifest(requiredPermission: String): Boolean

    companion object {
        @JvmStatic
        fun implementation(context: Context): PermissionProvider {
            // Each call creates a new provider bound to the application context.
            return PermissionProviderImpl(context)
        }
    }

}
