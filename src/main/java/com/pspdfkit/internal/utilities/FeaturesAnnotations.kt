package com.pspdfkit.internal.utilities

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.jni.NativeLicenseFeatures

/** Whether annotations may be edited (deleted, cleared, reordered): the licence must allow it and [configuration] enable it. */
internal fun Features.canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration): Boolean =
    hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) && configuration.annotationEditingEnabled
