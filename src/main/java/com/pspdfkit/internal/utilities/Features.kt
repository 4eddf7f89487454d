/*
 * Licence checks go straight to the native licence; instances hold no state.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.jni.NativeLicenseFeatures

/** What the licence allows. */
internal class Features {
    fun hasLicenseFeature(feature: NativeLicenseFeatures): Boolean = NativeLicense.hasLicenseFeature(feature)
}
