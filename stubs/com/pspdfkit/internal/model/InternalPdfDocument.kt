/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document kept in memory. */
package com.pspdfkit.internal.model

import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.document.javascript.JavaScriptProviderImpl
import com.pspdfkit.internal.forms.InternalFormProvider
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.javascript.JavaScriptProvider
import io.reactivex.rxjava3.core.Scheduler
import java.util.UUID

open class InternalPdfDocument(
    override val pageCount: Int,
    override var pageBinding: PageBinding = PageBinding.LEFT_EDGE,
    override val uid: String = UUID.randomUUID().toString(),
) : PdfDocument {
    val nativeDocument: NativeDocument = NativeDocument()
    override val annotationProvider: AnnotationProviderImpl = AnnotationProviderImpl()
    val formProvider: InternalFormProvider by lazy { InternalFormProvider(this) }
    val javaScriptProvider: JavaScriptProvider by lazy { JavaScriptProviderImpl() }

    /** The scheduler for reading and writing the document's data. */
    fun getMetadataScheduler(priority: Int): Scheduler = Modules.getThreading().getBackgroundScheduler(priority)
}
