package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * A RecyclerView Adapter that is used to populate the view for each item in the font list.
 */
internal open class FontInspectorAdapter(
    val context: Context,
    private val parent: RecyclerView,
    initialFonts: List<Font>,
    defaultFont: Font,
    private val listener: FontPickerInspectorView.FontPickerListener,
) : RecyclerView.Adapter<FontInspectorAdapter.FontInspectorViewHolder>() {
    /**
     * Starts as the default font and changes on each click. Binding compares it with equals to
     * place the checkmark.
     */
    private var selectedFont: Font = defaultFont
    private val inflater: LayoutInflater
    private val availableFonts: MutableList<Font>

    init {
        // Copied so rows can be removed without changing the caller's list.
        availableFonts = initialFonts.toMutableList()
        inflater = LayoutInflater.from(context)
    }

    /**
     * Removes the invalid item from the list and notifies the adapter to apply the changes.
     * @param index The index of the item to remove.
     */
    private fun removeItem(index: Int) {
        // Removal is best effort. If removeAt throws, the list and the adapter are both left
        // unchanged.
        try {
            availableFonts.removeAt(index)
            notifyItemRemoved(index)
        } catch (e: Exception) {
            // Removal failures are ignored.
        }
    }

    open fun shouldRemoveUnselectedItem(index: Int): Boolean = false

    open fun isItemEnabled(font: Font): Boolean = font.defaultTypeface != null

    open fun enableViewHolderItem(viewHolder: FontInspectorViewHolder, enable: Boolean, font: Font) {
        if (enable) {
            viewHolder.fontText.text = font.name
            viewHolder.fontText.alpha = 1.0f
            viewHolder.itemView.isEnabled = true
        } else {
            viewHolder.fontText.text = getUnsupportedFontText(viewHolder.fontText, font)
            viewHolder.fontText.alpha = 0.5f
            viewHolder.itemView.isEnabled = false
        }
    }

    open fun getUnsupportedFontText(view: View, font: Font): String {
        return LocalizationUtils.getString(context, R.string.pspdf__font_missing, view, font.name)
    }

    fun getFontAtPosition(index: Int): Font? {
        return availableFonts.getOrNull(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): FontInspectorViewHolder {
        val fontView = inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false)
        return FontInspectorViewHolder(fontView)
    }

    override fun getItemCount(): Int {
        return availableFonts.size
    }

    override fun onBindViewHolder(viewHolder: FontInspectorViewHolder, position: Int) {
        val font = availableFonts[position]
        // Set before enableViewHolderItem so that subclasses can still restyle the text
        // afterwards.
        viewHolder.fontText.typeface = font.defaultTypeface
        val isEnabled = isItemEnabled(font)
        enableViewHolderItem(viewHolder, isEnabled, font)
        // Rechecked on every bind because rows are recycled; the click handler only patches
        // visible rows.
        viewHolder.fontCheckmark.visibility = if (font == selectedFont) View.VISIBLE else View.INVISIBLE
        if (isEnabled) {
            viewHolder.itemView.setOnClickListener { v ->
                listener.onFontSelected(font)
                // Remove the selected checkmark from the previously selected font list item.
                val selectedFontPosition = availableFonts.indexOf(selectedFont)
                val selectedFontViewHolder =
                    parent.findViewHolderForAdapterPosition(selectedFontPosition) as? FontInspectorViewHolder
                // If the old row is on screen, update it directly. Otherwise remove it, or mark it
                // changed so it rebinds without the checkmark.
                if (selectedFontViewHolder != null) {
                    selectedFontViewHolder.fontCheckmark.visibility = View.INVISIBLE
                    if (shouldRemoveUnselectedItem(selectedFontPosition)) {
                        removeItem(selectedFontPosition)
                    }
                } else if (shouldRemoveUnselectedItem(selectedFontPosition)) {
                    removeItem(selectedFontPosition)
                } else {
                    notifyItemChanged(selectedFontPosition)
                }
                // Assigned only after the old position lookup, which still needs the previously
                // selected font.
                selectedFont = font
                viewHolder.fontCheckmark.visibility = View.VISIBLE
            }
        }
        viewHolder.itemView.tag = font
    }

    /**
     * A ViewHolder that is used to cache the views when creating the items in the list.
     */
    internal class FontInspectorViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val fontText: TextView
        val fontCheckmark: View
        val fontImage: ImageView

        init {
            fontText = root.findViewById<View>(R.id.pspdf__font_view) as TextView
            fontCheckmark = root.findViewById(R.id.pspdf__font_checkmark)
            fontImage = root.findViewById<View>(R.id.pspdf__fontname_image) as ImageView
        }
    }
}
