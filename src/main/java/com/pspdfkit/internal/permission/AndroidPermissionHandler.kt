/*
 * Defines the contract for permission handlers and provides a ready handler for external-storage
 * access.
 */
package com.pspdfkit.internal.permission

import android.Manifest
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.pspdfkit.R

/** Requests runtime permissions, showing a rationale when the user declined them before. */
internal interface AndroidPermissionHandler {
    fun handlesPermission(permission: String): Boolean

    fun requestPermissions(context: Context, fragmentManager: FragmentManager, permissionProvider: PermissionProvider, callback: (Boolean) -> Unit)

    companion object {
        // Both storage permissions are requested together and share one rationale string.
        val externalStoragePermissionHandler: AndroidPermissionHandler = AndroidPermissionDialogHandler(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            R.string.pspdf__permission_rationale_storage,
        )
    }
}
