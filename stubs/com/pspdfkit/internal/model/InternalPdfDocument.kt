/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document kept in memory. */
package com.pspdfkit.internal.model

import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.jni.NativeDocument
import java.util.UUID

open class InternalPdfDocument(
    override val pageCount: Int,
    override var pageBinding: PageBinding = PageBinding.LEFT_EDGE,
    override val uid: String = UUID.randomUUID().toString(),
) : PdfDocument {
    val nativeDocument: NativeDocument = NativeDocument()
    override val annotationProvider: AnnotationProviderImpl = AnnotationProviderImpl()
}
