/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the controller of the content-editing mode. */
package com.pspdfkit.ui.special_mode.controller

interface ContentEditingController {
    /** Whether edited text blocks wait to be saved into the document. */
    fun hasUnsavedChanges(): Boolean
}
