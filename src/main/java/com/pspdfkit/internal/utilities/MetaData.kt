package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.getMetaData

private const val LOG_TAG = "PSPDF.MetaData"

/**
 * Helper class for holding global PSPDFKit configuration read from meta-data tags in the applications AndroidManifest.xml.
 */
internal class MetaData {

    /** The name of the meta-data flag that PSPDFKit is using to check if it should force the legacy signatures flow. */
    private val forceLegacySignaturesFlagName = "pspdfkit_force_use_legacy_signing_feature"
    /** The name of the meta-data key that holds the YouTube API Key. */
    private val youTubeApiKeyName = "youtube_api_key"

    /** Cached value of the "pspdfkit_force_use_legacy_signing_feature" meta-data flag. */
    private var forceLegacySignaturesFlagValue: Boolean? = null
    /** Cached value of the YouTube API Key from the applications AndroidManifest.xml. */
    private var youTubeApiKeyValue: String? = null

    fun getYouTubeApiKey(context: Context): String? {
        // A missing key leaves the value null, so the manifest is read again on every call.
        if (youTubeApiKeyValue == null) {
            try {
                val metaData = context.packageManager.getMetaData(context.packageName)
                youTubeApiKeyValue = metaData?.getString(youTubeApiKeyName)
            } catch (e: PackageManager.NameNotFoundException) {
                PdfLog.e(LOG_TAG, "YouTube API key not found in AndroidManifest.")
            }
        }
        return youTubeApiKeyValue
    }

    /**
     * Initialises [forceLegacySignaturesFlagValue] from the meta-data.
     */
    fun initializeForceLegacySignaturesFlag(context: Context) {
        if (forceLegacySignaturesFlagValue == null) {
            // Set to false before reading, so a missing package or missing meta-data still counts
            // as initialized and is not retried.
            forceLegacySignaturesFlagValue = false
            try {
                val metaData = context.packageManager.getMetaData(context.packageName)
                if (metaData != null) {
                    // An absent flag reads as false.
                    forceLegacySignaturesFlagValue = metaData.getBoolean(forceLegacySignaturesFlagName)
                }
            } catch (_: PackageManager.NameNotFoundException) {
            }
        }
    }

    /**
     * This returns whether the legacy signature flow is forced. It is only valid
     * after [initializeForceLegacySignaturesFlag] has been called.
     */
    fun getForceLegacySignaturesFlag(): Boolean {
        // Falls back to false with a warning when neither the initializer nor the setter has run.
        return forceLegacySignaturesFlagValue ?: run {
            PdfLog.w(LOG_TAG, "Signature feature availability has not been initialized correctly.")
            false
        }
    }

    /**
     * Sets the internal value used while checking if the legacy signatures flow is forced or not.
     * The flag is otherwise read from the meta-data in AndroidManifest.xml.
     */
    fun setForceLegacySignaturesFlag(enabled: Boolean) {
        // A value set here also makes initializeForceLegacySignaturesFlag skip the manifest, since
        // that method only reads it when the value is null.
        forceLegacySignaturesFlagValue = enabled
    }
}
