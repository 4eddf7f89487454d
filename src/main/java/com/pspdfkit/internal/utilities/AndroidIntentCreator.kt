/*
 * Decides whether a camera capture can start and, if so, gets the output image URI from a
 * caller-supplied factory, reporting the outcome as a CameraIntentResult variant.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
internal class AndroidIntentCreator(private val context: Context) : IntentCreator {

  override fun canCreateCameraIntents(): Boolean {
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
  }

  /**
   * A device without a camera returns NoCamera before the factory runs, so no file is created; a
   * null URI from the factory gives FileCreationFailed.
   */
  override fun createCameraIntent(imageFileCreator: () -> Uri?): CameraIntentResult {
    if (!canCreateCameraIntents()) {
      return CameraIntentResult.NoCamera
    }

    // Try to create the file URI for the photo.
    val imageUri = imageFileCreator() ?: return CameraIntentResult.FileCreationFailed

    // Request code for the camera intent.
    return CameraIntentResult.Success(
      67,
      imageUri,
    )
  }
}
