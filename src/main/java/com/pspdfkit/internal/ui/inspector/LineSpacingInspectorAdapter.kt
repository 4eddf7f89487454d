/*
 * Feeds a RecyclerView with line spacing rows, each showing a value and a checkmark on the
 * selected one. An unsupported initial value, when given, is put first and drawn disabled. A click
 * reports the value to the listener and clears the previous checkmark, directly on an attached row
 * or through notifyItemChanged otherwise. If that previous row held the unsupported value, the row
 * is removed.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import java.text.DecimalFormat

internal class LineSpacingInspectorAdapter(
    private val context: Context,
    private val parent: RecyclerView,
    supportedLineSpacings: List<Float>,
    private var selectedLineSpacing: Float?,
    private val unsupportedInitialValue: Float?,
    private val listener: ContentEditingLineSpacingPickerView.LineSpacingPickerListener
) : RecyclerView.Adapter<LineSpacingInspectorAdapter.LineSpacingInspectorViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Built on first access. With unsupported 1.15 and supported [1.0, 1.5], the list becomes
     * [1.15, 1.0, 1.5], so an unsupported value sits at index 0.
     */
    private val availableLineSpacings: MutableList<Float> by lazy {
        val rawValues = if (unsupportedInitialValue != null) {
            listOf(unsupportedInitialValue) + supportedLineSpacings
        } else {
            supportedLineSpacings
        }
        rawValues.toMutableList()
    }

    /**
     * The pattern drops trailing zeros and keeps at most two fraction digits: 1.0 shows as "1",
     * 1.333 as "1.33".
     */
    private val formatter: DecimalFormat = DecimalFormat("#.##")

    class LineSpacingInspectorViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val fontSizeText: TextView = root.findViewById(R.id.pspdf__font_view)
        val fontSizeCheckmark: ImageView = root.findViewById(R.id.pspdf__font_checkmark)

        // Disabled rows are drawn in italic at half alpha; enabled rows return to normal style and
        // full opacity.
        var isEnabled: Boolean
            get() = itemView.isEnabled
            set(value) {
                itemView.isEnabled = value
                if (value) {
                    fontSizeText.setTypeface(null, Typeface.NORMAL)
                    fontSizeText.alpha = 1f
                    fontSizeCheckmark.alpha = 1f
                } else {
                    fontSizeText.setTypeface(null, Typeface.ITALIC)
                    fontSizeText.alpha = 0.5f
                    fontSizeCheckmark.alpha = 0.5f
                }
            }
    }

    private fun applyEnabledStateToViewHolder(viewHolder: LineSpacingInspectorViewHolder, enabled: Boolean) {
        viewHolder.isEnabled = enabled
    }

    /**
     * Any exception from removeAt is swallowed. The list then stays as it was and no removal is
     * notified.
     */
    private fun removeItem(index: Int) {
        try {
            availableLineSpacings.removeAt(index)
            notifyItemRemoved(index)
        } catch (e1: Exception) {
        }
    }

    override fun getItemCount() = availableLineSpacings.size

    /**
     * True only for the row holding the unsupported initial value. It is false for every row when
     * there is none, since the list holds no nulls.
     */
    fun shouldRemoveUnselectedItem(index: Int): Boolean {
        return availableLineSpacings[index] == unsupportedInitialValue
    }

    override fun onBindViewHolder(viewHolder: LineSpacingInspectorViewHolder, position: Int) {
        val fontSize = availableLineSpacings[position]
        // Row 0 also shows a checkmark when it holds the unsupported value, even if
        // selectedLineSpacing differs from it.
        if (fontSize == selectedLineSpacing || (fontSize == unsupportedInitialValue && position == 0)) {
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        } else {
            viewHolder.fontSizeCheckmark.visibility = View.INVISIBLE
        }
        viewHolder.fontSizeText.text = formatter.format(fontSize)
        viewHolder.isEnabled = fontSize != unsupportedInitialValue
        viewHolder.itemView.setOnClickListener {
            listener.onLineSpacingSelected(fontSize)

            // Hide the checkmark of the previously selected item if its view is attached,
            // otherwise let the adapter rebind it.
            val selectedLineSpacingIndex = if (selectedLineSpacing == null) {
                // With no selection yet, row 0 is treated as the previous one, which is where an
                // unsupported initial value sits.
                0
            } else {
                // indexOf yields -1 when the value is no longer in the list.
                availableLineSpacings.indexOf(selectedLineSpacing)
            }

            val selectedLineSpacingViewHolder = parent.findViewHolderForAdapterPosition(selectedLineSpacingIndex)
            if (selectedLineSpacingViewHolder != null && selectedLineSpacingViewHolder is LineSpacingInspectorViewHolder) {
                selectedLineSpacingViewHolder.fontSizeCheckmark.visibility = View.INVISIBLE

                // Drop the unsupported initial spacing once another spacing is picked.
                if (shouldRemoveUnselectedItem(selectedLineSpacingIndex)) {
                    removeItem(selectedLineSpacingIndex)
                }
            } else if (selectedLineSpacingIndex >= 0 && shouldRemoveUnselectedItem(selectedLineSpacingIndex)) {
                // Drop the unsupported initial spacing even when its row is not attached.
                removeItem(selectedLineSpacingIndex)
            } else {
                notifyItemChanged(selectedLineSpacingIndex)
            }

            // Recorded only after the cleanup above, so the next click finds this row as the
            // previous selection.
            selectedLineSpacing = fontSize
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        }
        viewHolder.itemView.tag = fontSize
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): LineSpacingInspectorViewHolder {
        return LineSpacingInspectorViewHolder(inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false))
    }
}
