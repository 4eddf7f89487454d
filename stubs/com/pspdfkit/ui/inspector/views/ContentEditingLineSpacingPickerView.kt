/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the content-editing line-spacing list, a RecyclerView over the SDK's adapter. */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.ui.inspector.LineSpacingInspectorAdapter
import com.pspdfkit.ui.inspector.PropertyInspectorController
import com.pspdfkit.ui.inspector.PropertyInspectorView

class ContentEditingLineSpacingPickerView(
    context: Context,
    supportedLineSpacings: List<Float>,
    selectedLineSpacing: Float?,
    listener: LineSpacingPickerListener,
) : FrameLayout(context), PropertyInspectorView {

    fun interface LineSpacingPickerListener {
        fun onLineSpacingSelected(lineSpacing: Float)
    }

    val recyclerView = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }

    init {
        // A current spacing that is not offered is shown first, disabled.
        val unsupported = selectedLineSpacing?.takeIf { it !in supportedLineSpacings }
        recyclerView.adapter = LineSpacingInspectorAdapter(
            context, recyclerView, supportedLineSpacings, selectedLineSpacing, unsupported, listener
        )
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun getView(): View = this
    override fun getSuggestedHeight(): Int = measuredHeight
    override fun getPropertyInspectorMinHeight(): Int = 0
    override fun getPropertyInspectorMaxHeight(): Int = Int.MAX_VALUE
    override fun bindController(controller: PropertyInspectorController) {}
    override fun unbindController() {}
}
