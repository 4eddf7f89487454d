package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

/** Applies a selection range to the widget; a negative start selects from the beginning, a negative end up to the end. */
internal class SelectionRangeRunnable(
    private val widget: ContentEditingEditText,
    private val selStart: Int,
    private val selEnd: Int
) : Function0<Unit> {
    override fun invoke() {
        // For example, start -1 and end -1 on five characters selects 0 to 5, the whole text.
        widget.setSelection(
            /* start = */ if (selStart < 0) 0 else selStart,
            /* stop = */ if (selEnd < 0) widget.length() else selEnd
        )
    }
}
