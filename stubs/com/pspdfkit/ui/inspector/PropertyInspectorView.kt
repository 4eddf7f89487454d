/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a view shown in the property inspector. */
package com.pspdfkit.ui.inspector

import android.view.View

interface PropertyInspectorView {
    fun getView(): View
    fun getSuggestedHeight(): Int
    fun getPropertyInspectorMinHeight(): Int
    fun getPropertyInspectorMaxHeight(): Int
    fun bindController(controller: PropertyInspectorController)
    fun unbindController()
    fun onShown() {}
    fun onHidden() {}
    fun isViewStateRestorationEnabled(): Boolean = true
}
