package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

/** Places the cursor in the widget; a negative position places it at the end. */
internal class SelectionStartRunnable(
    private val widget: ContentEditingEditText,
    private val selStart: Int
) :
    Function0<Unit> {
    override fun invoke() {
        // For example, -1 on five characters puts the cursor at 5; a non-negative value is used as
        // is.
        widget.setSelection(if (selStart < 0) widget.length() else selStart)
    }
}
