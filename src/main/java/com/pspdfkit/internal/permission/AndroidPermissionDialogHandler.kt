/*
 * Requests a fixed set of permissions through a headless PermissionFragment, and calls back with
 * true at once if every permission is already granted. Otherwise it reuses the fragment found
 * under its tag or creates a new one. It then hands the fragment the callback and the rationale
 * text. On the main thread, it adds the fragment if needed and starts a request unless one is
 * already pending.
 */
package com.pspdfkit.internal.permission

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

internal class AndroidPermissionDialogHandler(
    private val permissions: Array<String>,
    @StringRes private val rationaleStringRes: Int
) : AndroidPermissionHandler {

    /**
     * Returns false at the first missing permission. An empty array yields true.
     */
    private fun hasPermissions(permissionProvider: PermissionProvider): Boolean {
        permissions.forEach {
            if (!permissionProvider.hasPermission(it)) {
                return false
            }
        }
        return true
    }

    override fun handlesPermission(permission: String): Boolean {
        return permissions.contains(permission)
    }

    @SuppressLint("CommitTransaction")
    override fun requestPermissions(context: Context, fragmentManager: FragmentManager, permissionProvider: PermissionProvider, callback: (Boolean) -> Unit) {
        if (hasPermissions(permissionProvider)) {
            callback(true)
        } else {
            // Reusing the tagged fragment keeps one fragment per manager, and the latest callback
            // replaces any earlier one.
            val fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as PermissionFragment? ?: PermissionFragment(permissions)
            fragment.onPermissionGrantedCallback = callback
            fragment.permissionsRationale = rationaleStringRes
            Handler(Looper.getMainLooper()).post {
                if (!fragment.isAdded) {
                    // commitNow attaches the fragment synchronously, so its launchers are
                    // registered before requestPermissions runs below.
                    fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow()
                }
                // Skips a second launch while a request is still open, so a repeated call only
                // swaps in the new callback.
                if (!fragment.hasPendingRequest) {
                    fragment.requestPermissions()
                }
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG = "com.pspdfkit.internal.permission.AndroidPermissionDialogHandler.FRAGMENT_TAG"
    }
}
