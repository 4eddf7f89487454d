/* Stand-in for the PDF SDK's public API (the SDK can't be had here): registers listeners of the content-editing mode. */
package com.pspdfkit.ui.special_mode.manager

import com.pspdfkit.ui.special_mode.controller.ContentEditingController

interface ContentEditingManager {
    interface OnContentEditingModeChangeListener {
        fun onEnterContentEditingMode(controller: ContentEditingController)
        fun onExitContentEditingMode(controller: ContentEditingController)
    }

    fun addOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)
    fun removeOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)
}
