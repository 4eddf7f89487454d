/* Stand-in for the PDF SDK's public API (the SDK can't be had here): conversions between PDF values and native PDF objects. */
package com.pspdfkit.internal.document

import com.pspdfkit.document.PdfValue
import com.pspdfkit.internal.jni.NativePdfObject
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord

object MetadataConverters {
    @JvmStatic
    fun nativePdfObjectToPdfValue(value: NativePdfObject?): PdfValue? = value?.let { PdfValue(it.stringValue) }

    @JvmStatic
    fun pdfValueToNativePdfObject(value: PdfValue?): NativePdfObject? = value?.let { NativePdfObject(it.getString()) }

    @JvmStatic
    fun nativeXmpObjectToPdfValue(record: NativeXMPMetadataRecord?): PdfValue? = record?.stringValue?.let { PdfValue(it) }
}
