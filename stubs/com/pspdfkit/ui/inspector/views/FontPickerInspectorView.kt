/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the inspector's font list, a RecyclerView over the SDK's font adapter. */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.ui.inspector.ContentEditingFontInspectorAdapter
import com.pspdfkit.internal.ui.inspector.FontInspectorAdapter
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorController
import com.pspdfkit.ui.inspector.PropertyInspectorView

class FontPickerInspectorView @JvmOverloads constructor(
    context: Context,
    availableFonts: List<Font>,
    defaultFont: Font?,
    listener: FontPickerListener,
    contentEditing: Boolean = false,
) : FrameLayout(context), PropertyInspectorView {

    fun interface FontPickerListener {
        fun onFontSelected(font: Font)
    }

    val recyclerView = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }

    init {
        val selected = defaultFont ?: availableFonts.first()
        recyclerView.adapter = if (contentEditing) {
            ContentEditingFontInspectorAdapter(context, recyclerView, availableFonts, selected, listener)
        } else {
            FontInspectorAdapter(context, recyclerView, availableFonts, selected, listener)
        }
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun getView(): View = this
    override fun getSuggestedHeight(): Int = measuredHeight
    override fun getPropertyInspectorMinHeight(): Int = 0
    override fun getPropertyInspectorMaxHeight(): Int = Int.MAX_VALUE
    override fun bindController(controller: PropertyInspectorController) {}
    override fun unbindController() {}
}
