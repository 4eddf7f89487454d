package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * Casts [this] to [AnnotationProviderImpl].
 *
 * Fails when [this] is not an [AnnotationProviderImpl].
 */
internal fun AnnotationProvider.asInternal(): AnnotationProviderImpl = this as AnnotationProviderImpl

/**
 * Casts [this] to [InternalPdfDocument].
 *
 * Fails when [this] is not an [InternalPdfDocument].
 */
internal fun PdfDocument.asInternalDocument(): InternalPdfDocument = this as InternalPdfDocument
