/*
 * Drives the bottom sheet's vertical slide animations through the parent view's animator, moving
 * translationY between the parent's height, which is below the container, and zero. Show and hide
 * run for 150 ms and report completion back to the parent through its onShow and onHide end
 * actions. A height change slides the sheet by the height difference. Each animation cancels the
 * running one first, so a new call replaces the old one.
 */
package com.pspdfkit.internal.views.inspector.bottomsheet

import android.view.animation.DecelerateInterpolator
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

internal class BottomSheetAnimationCoordinator(private val parent: BottomSheetLayout<*>) {

    /**
     * Animates the BottomSheet disappearing below the bottom of parent container.
     */
    fun animateHide() {
        cancel()
        parent.animate().interpolator = FastOutSlowInInterpolator()
        parent.animate().duration = BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS.toLong()
        parent.animate().translationY(parent.height.toFloat())
        parent.animate().withEndAction { parent.onHide() }
    }

    /**
     * When growing, the sheet starts shifted down by the difference and slides up: 300 to 400
     * starts at 100. When shrinking, it slides down by the difference: 400 to 300 ends at 100,
     * then applies height 300 and resets the translation. Equal heights do nothing.
     */
    fun animateLayoutHeightChange(originalHeight: Int, targetHeight: Int) {
        if (targetHeight > originalHeight) {
            cancel()
            parent.translationY = (targetHeight - originalHeight).toFloat()
            parent.animate().interpolator = DecelerateInterpolator()
            parent.animate().translationY(0f)
        } else if (originalHeight > targetHeight) {
            cancel()
            parent.translationY = 0f
            parent.animate().interpolator = DecelerateInterpolator()
            parent.animate().translationY((originalHeight - targetHeight).toFloat())
            parent.animate().withEndAction {
                parent.setMeasuredHeight(targetHeight)
                parent.translationY = 0f
            }
        }
    }

    /**
     * Animates the BottomSheet appearing from below the bottom of parent container.
     */
    fun animateShow() {
        cancel()
        parent.animate().interpolator = FastOutLinearInInterpolator()
        parent.animate().duration = BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS.toLong()
        // The sheet jumps below the container before the slide starts, so it always enters from
        // the bottom.
        parent.translationY = parent.height.toFloat()
        parent.animate().translationY(0f)
        parent.animate().withEndAction { parent.onShow() }
    }

    fun cancel() {
        parent.animate().cancel()
    }

    companion object {
        private const val BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS = 150
    }
}
