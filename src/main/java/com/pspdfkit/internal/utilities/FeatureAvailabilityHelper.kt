package com.pspdfkit.internal.utilities

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.configuration.sharing.ShareFeatures
import com.pspdfkit.document.printing.DocumentPrintManager
import com.pspdfkit.ui.PdfReaderView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * Document info counts as its own feature only when it is both enabled and separated; enabled but
 * not separated gives false.
 */
internal fun PdfActivityConfiguration.isDocumentInfoFeatureAvailable() = isDocumentInfoViewEnabled && isDocumentInfoViewSeparated

/**
 * Any one of outline, annotation list or bookmark list is enough.
 */
internal fun PdfActivityConfiguration.isOutlineFeatureAvailable() = isOutlineEnabled || isAnnotationListEnabled || isBookmarkListEnabled

/**
 * The configuration flag and device support are both required.
 */
internal fun PdfActivityConfiguration.isReaderViewFeatureAvailable(context: Context) = isReaderViewEnabled && PdfReaderView.doesDeviceSupportReaderView(context)

internal fun PdfActivityConfiguration.isShareFeatureAvailable(): Boolean {
    // Printing alone is enough, even when document sharing is disabled.
    return configuration.enabledShareFeatures.contains(ShareFeatures.DOCUMENT_SHARING) || DocumentPrintManager.get().isPrintingAvailable(this)
}

/**
 * Returns true if the signature annotation tool can be used and either electronic signatures are
 * available without annotations or the signature button position is forced in the main toolbar.
 */
internal fun PdfActivityConfiguration.isSignatureFeatureAvailable(features: Features): Boolean {
    return (
        features
            .canUseAnnotationTool(configuration, AnnotationTool.SIGNATURE) &&
            (
                features.hasElectronicSignaturesButNotAnnotations() ||
                    isSignatureButtonPositionForcedInMainToolbar
                )
        )
}
