/* Stand-in for the PDF SDK's native engine (the engine can't be had here): turns a document's pages into reflowed
   text page by page, asking its delegate before each page whether to stop and telling it the progress. */
package com.pspdfkit.internal.jni

abstract class NativeReflowProcessorDelegate {
    abstract fun isCanceled(): Boolean
    abstract fun progress(currentPage: Int, totalPages: Int)
}

class NativeReflowProcessor(private val pageTexts: List<String>, private val delegate: NativeReflowProcessorDelegate) {
    /** The reflowed HTML of all pages, or null when the delegate cancelled. */
    fun reflowDocument(): String? {
        val html = StringBuilder("<html><body>")
        for ((index, text) in pageTexts.withIndex()) {
            if (delegate.isCanceled()) return null
            html.append("<p>").append(android.text.TextUtils.htmlEncode(text)).append("</p>")
            delegate.progress(index + 1, pageTexts.size)
        }
        return html.append("</body></html>").toString()
    }
}
