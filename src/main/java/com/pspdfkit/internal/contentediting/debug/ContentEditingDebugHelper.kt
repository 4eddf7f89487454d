/*
 * Switches debug drawing on or off for the content-editing mode handler and for element spans
 * together, in one call.
 */
package com.pspdfkit.internal.contentediting.debug

import com.pspdfkit.internal.views.contentediting.ContentEditingElementSpan
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler

internal object ContentEditingDebugHelper {
    fun enableDebugDraw(enable: Boolean) {
        ContentEditingModeHandler.enableDebugDraw(enable)
        ContentEditingElementSpan.enableDebugDraw(enable)
    }
}
