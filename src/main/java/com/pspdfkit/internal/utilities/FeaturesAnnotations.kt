package com.pspdfkit.internal.utilities

import com.pspdfkit.configuration.PdfConfiguration

/** Whether annotations may be edited (deleted, cleared, reordered); decided by [configuration] alone. */
internal fun Features.canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration): Boolean =
    configuration.annotationEditingEnabled
