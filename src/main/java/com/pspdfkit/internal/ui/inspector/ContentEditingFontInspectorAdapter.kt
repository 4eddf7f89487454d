/*
 * Adapts the font picker for content editing: InternalFont entries always count as enabled and
 * show a tinted drawable instead of their name. Other fonts show their name as text, in italic
 * when unavailable. The base click handler asks shouldRemoveUnselectedItem about the previously
 * selected row, so a disabled font leaves the list once another font is picked.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

internal class ContentEditingFontInspectorAdapter(context: Context, parent: RecyclerView, availableFonts: List<Font>, defaultFont: Font, listener: FontPickerInspectorView.FontPickerListener) : FontInspectorAdapter(context, parent, availableFonts, defaultFont, listener) {

    override fun enableViewHolderItem(viewHolder: FontInspectorViewHolder, enable: Boolean, font: Font) {
        super.enableViewHolderItem(viewHolder, enable, font)

        if (font is InternalFont) {
            viewHolder.fontText.visibility = View.GONE
            val fontDrawableId: Int = font.fontDrawable
            val fontDrawable = ContextCompat.getDrawable(context, fontDrawableId)

            if (fontDrawable != null) {
                viewHolder.fontImage.apply {
                    visibility = View.VISIBLE
                    // Tinting with the text color makes the drawable match the row's text styling.
                    setImageDrawable(ViewUtils.tintDrawable(fontDrawable, viewHolder.fontText.currentTextColor))
                }
            }
        } else {
            viewHolder.fontText.visibility = View.VISIBLE
            viewHolder.fontImage.visibility = View.GONE

            if (!enable) {
                viewHolder.fontText.setTypeface(null, Typeface.ITALIC)
            }
        }

        // Copies the alpha that super set on the text, 0.5 when disabled or 1.0 when enabled, so
        // the checkmark fades the same way.
        viewHolder.fontCheckmark.alpha = viewHolder.fontText.alpha
    }

    override fun shouldRemoveUnselectedItem(index: Int): Boolean {
        val font = getFontAtPosition(index)
        return if (font != null) {
            !isItemEnabled(font)
        } else {
            // An index of -1 from indexOf gives null here, so nothing is removed.
            false
        }
    }

    override fun isItemEnabled(font: Font): Boolean {
        return font is InternalFont || super.isItemEnabled(font)
    }

    override fun getUnsupportedFontText(view: View, font: Font): String {
        return font.name
    }
}
