/*
 * Wraps the inflated divider layout in a FrameLayout so it can be placed in a property inspector
 * as a PropertyInspectorView. Its suggested, minimum and maximum heights are all its own measured
 * height, and binding or unbinding a controller changes nothing.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.PropertyInspectorController
import com.pspdfkit.ui.inspector.PropertyInspectorView

internal class InspectorViewDivider(context: Context) : FrameLayout(context), PropertyInspectorView {

    init {
        // Inflate the divider view that we use.
        addView(View.inflate(context, R.layout.pspdf__view_inspector_divider, null))
    }

    override fun onShown() {
        super.onShown()
    }

    override fun onHidden() {
        super.onHidden()
    }

    override fun isViewStateRestorationEnabled(): Boolean {
        return super.isViewStateRestorationEnabled()
    }

    /**
     * measuredHeight is 0 until the view has gone through a measure pass, so all three height
     * getters return 0 before that.
     */
    override fun getSuggestedHeight(): Int = measuredHeight

    override fun getPropertyInspectorMinHeight(): Int = measuredHeight

    override fun getPropertyInspectorMaxHeight(): Int = measuredHeight

    override fun getView(): View = this

    override fun bindController(controller: PropertyInspectorController) {
    }

    override fun unbindController() {
    }
}
