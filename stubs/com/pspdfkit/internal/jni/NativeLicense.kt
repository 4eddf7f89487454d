/* Stand-in for the PDF SDK's native engine (the engine can't be had here): the licence's features. No licence key is valid here, so it grants none. */
package com.pspdfkit.internal.jni

enum class NativeLicenseFeatures { DIGITAL_SIGNATURES, ELECTRONIC_SIGNATURES, ANNOTATION_EDITING, CONTENT_EDITING }

object NativeLicense {
    private val licensedFeatures = java.util.EnumSet.noneOf(NativeLicenseFeatures::class.java)

    @JvmStatic
    fun hasLicenseFeature(feature: NativeLicenseFeatures): Boolean = feature in licensedFeatures
}
