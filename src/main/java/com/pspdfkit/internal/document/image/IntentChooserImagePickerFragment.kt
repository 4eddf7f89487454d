/*
 * Lets the user pick an image or take a photo from one system chooser, and hands the resulting Uri
 * to a listener. showImagePicker builds a get-content intent and wraps it in a chooser. When a
 * camera intent can be made, it also adds a capture intent that writes to a temp file in the cache
 * dir. The result launcher then reports the returned data Uri, or that file's Uri. A pick that
 * arrives while no listener is set is dropped.
 */
package com.pspdfkit.internal.document.image

import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pspdfkit.internal.utilities.AndroidIntentCreator
import com.pspdfkit.internal.utilities.CameraIntentResult
import java.io.File
import java.io.IOException

/** Offers the gallery and, where there is a camera, the camera in one chooser and reports the picked image. */
class IntentChooserImagePickerFragment : Fragment() {
    fun interface OnImagePickedListener {
        fun onImagePicked(uri: Uri)
    }

    var intentChooserTitle: String? = null
    private var onImagePickedListener: OnImagePickedListener? = null
    private var cameraUri: Uri? = null

    /**
     * As a field initializer, the launcher is registered while the fragment is constructed, which
     * registerForActivityResult requires.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data ?: cameraUri.takeIf { result.resultCode == android.app.Activity.RESULT_OK }
        if (uri != null) onImagePickedListener?.onImagePicked(uri)
    }

    fun setOnImagePickedListener(listener: OnImagePickedListener?) {
        onImagePickedListener = listener
    }

    /** Launches the chooser; false when the fragment is not attached. */
    fun showImagePicker(): Boolean {
        val context = context ?: return false
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        val chooser = Intent.createChooser(pick, intentChooserTitle)
        // A failure to create the temp file, or an authority that FileProvider rejects, makes the
        // lambda return null instead of a Uri.
        val camera = AndroidIntentCreator(context).createCameraIntent {
            try {
                val file = File.createTempFile("image", ".jpg", context.cacheDir)
                FileProvider.getUriForFile(context, context.packageName + ".pdf.fileprovider", file)
            } catch (e: IOException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        // The capture intent is added as an extra initial choice only on Success; otherwise the
        // chooser offers content pickers alone.
        if (camera is CameraIntentResult.Success) {
            cameraUri = camera.uri
            val captureIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtra(android.provider.MediaStore.EXTRA_OUTPUT, camera.uri)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(captureIntent))
        }
        launcher.launch(chooser)
        return true
    }

    companion object {
        const val FRAGMENT_TAG = "com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG"
    }
}
