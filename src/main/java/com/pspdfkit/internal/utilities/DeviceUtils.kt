package com.pspdfkit.internal.utilities

import android.content.res.Resources
import androidx.annotation.DimenRes

/** Facts about the device's screen. */
internal object DeviceUtils {
    /** Whether the screen is at least as large as a dialog of the given width and height resources. */
    @JvmStatic
    fun hasSpaceForDialog(resources: Resources, @DimenRes widthRes: Int, @DimenRes heightRes: Int): Boolean {
        val metrics = resources.displayMetrics
        return metrics.widthPixels >= resources.getDimensionPixelSize(widthRes) &&
            metrics.heightPixels >= resources.getDimensionPixelSize(heightRes)
    }
}
