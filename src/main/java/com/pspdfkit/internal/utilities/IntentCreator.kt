package com.pspdfkit.internal.utilities

import android.net.Uri
import zb.a_2

internal interface IntentCreator {

    /**
     * @return `true` if we can create intents for camera application to capture images.
     */
    fun canCreateCameraIntents(): Boolean

    /**
     * Takes a creator producing the Uri and returns a CameraIntentResult.
     */
    fun createCameraIntent(imageFileCreator: a_2<Uri>): CameraIntentResult
}
