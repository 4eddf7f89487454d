package com.pspdfkit.internal.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pspdfkit.R

internal class PermissionFragment() : Fragment() {
    // Kept in the arguments, so the fragment manager can recreate the fragment after a rotation.
    constructor(permissions: Array<String>) : this() {
        arguments = Bundle().apply { putStringArray(ARG_PERMISSIONS, permissions) }
    }

    val permissions: Array<String> get() = requireArguments().getStringArray(ARG_PERMISSIONS)!!

    private lateinit var permissionsRequestLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var settingsMenuLauncher: ActivityResultLauncher<Intent>
    var hasPendingRequest = false
        private set

    /** Request callback */
    var onPermissionGrantedCallback: ((Boolean) -> Unit)? = null

    /** Rationale for requesting permissions */
    @StringRes
    var permissionsRationale: Int = 0

    /** Whether the fragment should remove itself once it is resumed */
    private var shouldFinish = false

    /** Call the callback and remove the fragment */
    private fun finish(granted: Boolean) {
        hasPendingRequest = false
        // The callback runs at once; only the removal waits when the fragment is not resumed.
        onPermissionGrantedCallback?.invoke(granted)
        if (isResumed) {
            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        } else {
            // Committing after the state is saved throws, so removal is deferred to onResume.
            shouldFinish = true
        }
    }

    /** Whether all permissions should be granted or just one of them */
    private val requiresAllPermissionsGranted: Boolean
        get() = permissions.any { permission -> !AndroidPermissionHandler.externalStoragePermissionHandler.handlesPermission(permission) }

    /** Opens a settings dialog to ask the user to grant permissions in the device settings */
    private fun showPermissionSettingsDialog(contextForDialog: Context?) {
        // Without a context no dialog is shown; the caller still reports false.
        if (contextForDialog == null) {
            return
        }

        // Any dismissal, by either button or back press, calls finish(false); returning from the
        // settings screen is never reported as a grant.
        AlertDialog.Builder(contextForDialog)
            .setMessage(contextForDialog.getString(permissionsRationale))
            .setNegativeButton(contextForDialog.getString(R.string.pspdf__cancel)) { di, _ -> di.cancel() }
            .setPositiveButton(contextForDialog.getString(R.string.pspdf__open_settings)) { di, _ ->
                di.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", contextForDialog.packageName, null)
                }
                settingsMenuLauncher.launch(intent)
            }
            .setOnDismissListener { finish(false) }
            .setCancelable(true)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending flag so a recreated fragment doesn't launch a second request.
        hasPendingRequest = savedInstanceState?.getBoolean(STATE_PENDING_REQUEST, false) ?: false

        // Launchers must be registered before the fragment is started, so this happens in
        // onCreate.
        permissionsRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantResults ->
            if (!(
                    if (requiresAllPermissionsGranted) {
                        // Each requested permission needs a granted entry: with two requested,
                        // {A=true, B=false} fails.
                        grantResults.size == permissions.size && (grantResults.isEmpty() || grantResults.all { it.value })
                    } else {
                        // When every permission is a storage one, a single grant among the results
                        // is enough.
                        grantResults.isNotEmpty() && grantResults.any { it.value }
                    }
                    )
            ) {
                // In order to detect whether the user has ever requested that permission, check the
                // return value of shouldShowRequestPermissionRationale(). It will:
                // - return false if it's the first time the user sees the permissions dialog, or if
                // the user has previously checked the "never ask again" checkbox in the dialog
                // - return true if the user has made a choice at any point in the past and has not
                // checked the "never ask" again checkbox.
                // In combination with the result of requesting the permission, this is a good way
                // to detect whether or not the user has been asked for the permission before.
                val dialogContext = context
                if (dialogContext != null && permissions.none { shouldShowRequestPermissionRationale(it) }) {
                    // Reports the denial at once; the dialog's dismissal then only removes the fragment.
                    onPermissionGrantedCallback?.invoke(false)
                    onPermissionGrantedCallback = null
                    showPermissionSettingsDialog(dialogContext)
                } else {
                    finish(false)
                }
            } else {
                finish(true)
            }
        }
        settingsMenuLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onSettingsActivityResult(it) }
    }

    override fun onResume() {
        super.onResume()
        // Completes a removal that finish() deferred while the fragment was not resumed.
        if (shouldFinish) {
            shouldFinish = false
            if (isAdded) {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_PENDING_REQUEST, hasPendingRequest)
    }

    fun requestPermissions() {
        hasPendingRequest = true
        permissionsRequestLauncher.launch(permissions)
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 9041
        private const val REQUEST_PERMISSION_SETTING = 9042
        private const val STATE_PENDING_REQUEST = "hasPendingRequest"
        private const val ARG_PERMISSIONS = "permissions"

        // The result of the settings screen needs no handling.
        private fun onSettingsActivityResult(result: ActivityResult): Unit = Unit
    }
}
