package com.pspdfkit.internal.utilities

import android.net.Uri

internal interface IntentCreator {

    /**
     * @return `true` if we can create intents for camera application to capture images.
     */
    fun canCreateCameraIntents(): Boolean

    /**
     * Takes a creator producing the Uri and returns a CameraIntentResult.
     */
    fun createCameraIntent(imageFileCreator: () -> Uri?): CameraIntentResult
}
