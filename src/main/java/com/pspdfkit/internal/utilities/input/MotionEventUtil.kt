package com.pspdfkit.internal.utilities.input

import android.view.MotionEvent
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.preferences.PSPDFKitPreferences

/**
 * Util class to help with common motion event issues.
 */
@StabilityInferred(parameters = 1)
internal object MotionEventUtil {

    /**
     * Returns true if this MotionEvent is initiated with an actual stylus. This is done by checking the tool type of the pointer at the action index of the MotionEvent.
     *
     * @return true if this MotionEvent is initiated with an actual stylus.
     */
    @JvmStatic
    fun MotionEvent.isStylusInput(): Boolean {
        // For ACTION_POINTER_DOWN and ACTION_POINTER_UP this is the pointer that changed; for
        // other actions it is 0. In multi-touch events only that one pointer's tool type is
        // checked.
        val index = actionIndex
        return getToolType(index) == MotionEvent.TOOL_TYPE_STYLUS
    }

    /**
     * Determines if this MotionEvent is valid for reaction. It will be invalid if a pen is connected and the tool type is not a stylus and the annotation mode requires a stylus.
     * It will be also set the "useStylusForAnnotating" flag to true in the provided preferences if a stylus is detected, detection is enabled and the flag is false.
     *
     * @param detectionEnabled Whether a detected stylus may enable [PSPDFKitPreferences.useStylusForAnnotating].
     * @param preferences Prefs to override [PSPDFKitPreferences.useStylusForAnnotating] if a stylus is detected.
     * @return true if this Event should be reacted to- i.e we are in finger drawing mode or drawing with a stylus.
     */
    @JvmStatic
    fun MotionEvent.validateMotionEvent(detectionEnabled: Boolean, preferences: PSPDFKitPreferences): Boolean {
        // With no pen-named device attached, every event passes and the preferences are never read
        // or written.
        if (StylusManager.isStylusConnected()) {
            if (this.isStylusInput()) {
                if (detectionEnabled && !preferences.useStylusForAnnotating()) {
                    // Auto-enable stylus annotating if the user draws with a stylus while detection is enabled.
                    preferences.setUseStylusForAnnotating(true)
                }
            }

            // If we are using stylus for annotating and it's not a stylus input event, we shouldn't process the event.
            if (preferences.useStylusForAnnotating() && !this.isStylusInput()) {
                return false
            }
        }
        return true
    }
}
