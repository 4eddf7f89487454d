package com.pspdfkit.internal.views.contentediting

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import java.util.UUID

/** The text field over the text block being edited. */
internal class ContentEditingEditText(context: Context, val textBlockId: UUID) : AppCompatEditText(context)
