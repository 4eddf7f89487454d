/*
 * Draws a rounded chip with a thin grey outline. Its fill follows the selected state: light grey
 * when selected and transparent otherwise.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView

/** A toggleable "save signature" chip: filled while selected. */
internal class SaveSignatureChip(context: Context) : TextView(context) {
    private val density = context.resources.displayMetrics.density
    private val chipBackground = GradientDrawable().apply {
        cornerRadius = 16 * density
        // density.toInt() truncates, so at density 0.75 it gives 0; coerceAtLeast keeps a 1 px
        // outline.
        setStroke(density.toInt().coerceAtLeast(1), Color.GRAY)
        setColor(Color.TRANSPARENT)
    }

    init {
        gravity = Gravity.CENTER
        setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
        background = chipBackground
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // If setSelected runs before this class's initializers, as it can from a superclass
        // constructor, chipBackground is still null despite its type.
        @Suppress("SENSELESS_COMPARISON")
        if (chipBackground != null) chipBackground.setColor(if (selected) Color.LTGRAY else Color.TRANSPARENT)
    }
}
