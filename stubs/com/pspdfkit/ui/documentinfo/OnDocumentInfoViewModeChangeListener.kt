/* Stand-in for the PDF SDK's public API (the SDK can't be had here): document info edit-mode listener. */
package com.pspdfkit.ui.documentinfo

interface OnDocumentInfoViewModeChangeListener {
    /** @return true when the listener handles entering edit mode itself. */
    fun onDocumentInfoViewEditingModeEnter(): Boolean

    /** @return true when the listener handles leaving edit mode itself. */
    fun onDocumentInfoViewEditingModeExit(): Boolean
}
