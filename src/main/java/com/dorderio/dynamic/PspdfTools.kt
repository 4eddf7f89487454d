package com.dorderio.dynamic

import android.app.Activity
import android.content.Context
import android.util.Log
import com.dorderio.app.DorderioErrorFunction
import com.dorderio.app.DorderioErrorLogFunction
import com.dorderio.app.utilities.PdfDocument2
import com.dorderio.app.utilities.PdfEditor
import com.dorderio.core.util.ErrorReporter
import com.fluer.app.R
import com.pspdfkit.PSPDFKit
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.initialization.InitializationOptions
import com.pspdfkit.utils.PdfLog
import java.io.File

/** The app's PDF editor on the PDF SDK: starts the SDK with the app's licence and opens documents with it. */
object PspdfTools : PdfEditor {
    /** Starts the SDK with the app's licence key; false when the licence check refuses it. */
    override suspend fun Context.initPspdfKit(blocking: Boolean): Boolean {
        if (PSPDFKit.isInitialized()) return true
        PdfLog.setLoggers(PspdfLogger())
        return try {
            PSPDFKit.initialize(this, InitializationOptions(getString(R.string.pdf_license_key)))
            true
        } catch (e: PSPDFKitException) {
            ErrorReporter.log("PDF SDK not started: ${e.message}")
            false
        }
    }

    override fun isReady(): Boolean = PSPDFKit.isInitialized()

    /** The document at [pdf], or null when the SDK is not started or can't open it. */
    override suspend fun Context.getDocument(pdf: File, password: String, forEditing: Boolean): PdfDocument2? {
        if (!initPspdfKit() || this !is Activity) return null
        return try {
            PspdfDocument.load(this, pdf, password, pdf.name)
        } catch (e: PSPDFKitException) {
            ErrorReporter.log("Could not open ${pdf.name}: ${e.message}")
            null
        }
    }

    /** The SDK's log messages, in the app's log. */
    @JvmStatic
    fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        ErrorReporter.log("$tag: $message")
        // An SDK error goes to the crash reporter, a lesser failure only to the log.
        if (throwable != null) (if (priority >= Log.ERROR) DorderioErrorFunction() else DorderioErrorLogFunction()).invoke("$tag: $message", throwable)
    }
}
