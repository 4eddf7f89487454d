package com.pspdfkit.internal.document.javascript

import com.pspdfkit.datastructures.Range
import com.pspdfkit.internal.jni.NativeJSEngine
import com.pspdfkit.internal.jni.NativeJSPlatformDelegate
import com.pspdfkit.javascript.JavaScriptProvider
import com.pspdfkit.utils.PdfLog

/**
 * Tag for log output from the JavaScript provider code in this package.
 */
private const val LOG_TAG = "PSPDF.JScriptProvImpl"

/** Runs a document's scripts on the engine; the platform calls of a script go to [JsPlatformDelegate]. */
internal class JavaScriptProviderImpl : JavaScriptProvider {
    override var isJavaScriptEnabled: Boolean = true
    private var platformDelegate: JsPlatformDelegate = SimpleJsPlatformDelegate()

    private val engine = NativeJSEngine(object : NativeJSPlatformDelegate() {
        override fun alert(title: String, message: String) = platformDelegate.showAlert(title, message)?.buttonNumber

        override fun print(showUi: Boolean, firstPage: Int?, lastPage: Int?, printAnnotations: Boolean): Boolean {
            // A script gives the first and last page, both included; without them every page prints.
            val range = if (firstPage == null) Range(0, Int.MAX_VALUE) else Range(firstPage, (lastPage ?: firstPage) - firstPage + 1)
            return platformDelegate.printDocument(JsPrintParams(range, showUi, printAnnotations))
        }

        override fun mail(showUi: Boolean, to: String, cc: String, bcc: String, subject: String, message: String) =
            platformDelegate.mailDocument(JsMailParams(showUi, to, cc, bcc, subject, message))

        override fun launchUrl(url: String) = platformDelegate.launchUrl(url)

        override fun getPageNumber() = platformDelegate.getPageNumber()

        override fun setPageNumber(pageNumber: Int) = platformDelegate.setPageNumber(pageNumber)
    })

    /** Sets who answers the scripts' platform calls; null restores the delegate that answers none. */
    fun setJsPlatformDelegate(delegate: JsPlatformDelegate?) {
        platformDelegate = delegate ?: SimpleJsPlatformDelegate()
    }

    override fun executeJavaScript(script: String): Boolean {
        if (!isJavaScriptEnabled) return false
        val result = engine.execute(script)
        result.error?.let {
            PdfLog.e(LOG_TAG, "Script failed: ${it.message}")
            return false
        }
        return true
    }
}
