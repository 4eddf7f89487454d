package com.pspdfkit.internal.ui.dialog.signatures

import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Animates the container and places the signature layout into it.
 * @param dialogLayout the signatures dialog layout.
 * @param layout the signature layout placed into the container.
 */
internal class AnimateSignatureContainer(
    private val dialogLayout: ElectronicSignatureDialogLayout,
    private val layout: ElectronicSignatureLayout
) : (LinearLayout) -> Unit {
  override fun invoke(linearLayout: LinearLayout) {
    dialogLayout.animateSignatureContainerViews(linearLayout)
    // The layout is detached from any previous parent, because a view that still has a parent
    // cannot be added again.
    linearLayout.removeAllViews()
    (layout.parent as? ViewGroup)?.removeView(layout)
    linearLayout.addView(layout)
  }
}
