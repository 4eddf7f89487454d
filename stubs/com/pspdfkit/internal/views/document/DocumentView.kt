/* Stand-in for the PDF SDK's native-backed page view (the engine can't be had here): which pages are on screen, and content editing kept in memory (entering the mode, new text blocks per page), which the licence must allow. */
package com.pspdfkit.internal.views.document

import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager

class DocumentView {
    /** The page indexes on screen: one page, or two in a double-page spread. */
    private var visiblePages: List<Int> = emptyList()

    fun getVisiblePages(): List<Int> = visiblePages

    fun setVisiblePages(pages: List<Int>) {
        visiblePages = pages
    }

    val contentEditingManager = Manager()

    private var contentEditingHandler: ContentEditingHandler? = null

    /** The handler of the content-editing mode, or null outside it. */
    fun getContentEditingHandler(): ContentEditingHandler? = contentEditingHandler

    fun enterContentEditingMode() {
        checkContentEditingLicense()
        val handler = ContentEditingHandler().also { contentEditingHandler = it }
        contentEditingManager.listeners.toList().forEach { it.onEnterContentEditingMode(handler) }
    }

    fun exitContentEditingMode() {
        val handler = contentEditingHandler ?: return
        contentEditingHandler = null
        contentEditingManager.listeners.toList().forEach { it.onExitContentEditingMode(handler) }
    }

    class Manager : ContentEditingManager {
        internal val listeners = mutableListOf<ContentEditingManager.OnContentEditingModeChangeListener>()
        override fun addOnContentEditingModeChangeListener(listener: ContentEditingManager.OnContentEditingModeChangeListener) {
            if (listener !in listeners) listeners += listener
        }
        override fun removeOnContentEditingModeChangeListener(listener: ContentEditingManager.OnContentEditingModeChangeListener) {
            listeners -= listener
        }
    }

    class ContentEditingHandler : ContentEditingController {
        /** The pages of the text blocks created, in order; the last one is being edited. */
        val createdTextBlockPages = mutableListOf<Int>()

        fun createTextBlockAndStartEditing(pageIndex: Int) {
            checkContentEditingLicense()
            createdTextBlockPages += pageIndex
        }

        /** New text blocks are not in the document until saved. */
        override fun hasUnsavedChanges(): Boolean = createdTextBlockPages.isNotEmpty()
    }
}

/** Content editing is a licensed feature: a licence without it refuses it, as it refuses digital signing. */
private fun checkContentEditingLicense() {
    if (!NativeLicense.hasLicenseFeature(NativeLicenseFeatures.CONTENT_EDITING)) {
        throw InvalidPSPDFKitLicenseException("Content editing requires the content editing feature in your license!")
    }
}
