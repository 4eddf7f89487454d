package com.pspdfkit.internal.analytics

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.utils.PdfLog

/** The SDK's usage events; a sent event is written to the SDK log with its data. */
internal class Analytics {
    fun event(name: String) = Event(name)

    class Event(private val name: String) {
        private val data = LinkedHashMap<String, Any>()

        fun addAnnotationData(annotation: Annotation) = apply {
            data["annotation_type"] = annotation.type
            data["page_index"] = annotation.pageIndex
        }

        fun send() = PdfLog.d("PSPDF.Analytics", "%s %s", name, data)
    }
}
