package com.pspdfkit.internal.utilities.input

import android.content.Context
import android.hardware.input.InputManager
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import java.util.Locale

/**
 * Class to help with common stylus issues.
 */
@StabilityInferred(parameters = 1)
internal object StylusManager {

    /**
     * Returns if a stylus is connected.
     *
     * @return True if a stylus is connected, false otherwise.
     */
    @JvmStatic
    fun isStylusConnected(): Boolean {
        val inputManager: InputManager =
            ApplicationContextProvider.applicationContext.getSystemService(Context.INPUT_SERVICE) as InputManager
        // Any input device whose name contains "pen" counts, whatever its type. Locale.ROOT keeps
        // the lowercasing independent of the device locale. A device that disappears between
        // listing and lookup gives null and is skipped.
        return inputManager.inputDeviceIds.any {
            inputManager.getInputDevice(it)?.name?.lowercase(Locale.ROOT)?.contains("pen") == true
        }
    }
}
