/*
 * An AppCompatSpinner that reports opening and closing of its popup to an optional listener. A
 * click marks it open and notifies the listener, then runs the normal click handling. The next
 * time the window regains focus while it is marked open, it takes the popup as dismissed, clears
 * the flag and reports the close, whether or not an item was chosen.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class StatefulSpinner : AppCompatSpinner {

    private var spinnerEventsListener: OnSpinnerEventsListener? = null

    private var isOpen = false

    constructor(context: Context) : super(context)

    constructor(context: Context, mode: Int) : super(context, mode)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, mode: Int) : super(
        context,
        attrs,
        defStyleAttr,
        mode
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, mode: Int, popupTheme: Resources.Theme) : super(
        context,
        attrs,
        defStyleAttr,
        mode,
        popupTheme
    )

    /**
     * The flag is cleared before notifying, so the listener observes a closed spinner.
     */
    private fun performCloseEvent() {
        isOpen = false
        spinnerEventsListener?.onSpinnerClosed(this)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The isOpen check stops focus changes without a prior click from reporting a close.
        // Resetting the flag means each open yields at most one close.
        if (isOpen && hasWindowFocus) {
            performCloseEvent()
        }
    }

    override fun performClick(): Boolean {
        // register that the Spinner was opened so we have a status
        // of the Spinner when it gets closed with selection or
        // when its closed but nothing is selected.
        isOpen = true
        // The listener runs before super.performClick, so before the spinner's own click handling.
        spinnerEventsListener?.onSpinnerOpened(this)
        return super.performClick()
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener?) {
        spinnerEventsListener = onSpinnerEventsListener
    }

    interface OnSpinnerEventsListener {
        fun onSpinnerOpened(spinner: AppCompatSpinner)
        fun onSpinnerClosed(spinner: AppCompatSpinner)
    }
}
