package com.pspdfkit.internal.ui.inspector.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.pspdfkit.preferences.PSPDFKitPreferences

internal class ColorHistory(
        val context: Context
) {

    val preferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    /**
     * Keeps colors newest first with no duplicates. A repeated color moves to the front, and once
     * there are more than MAX_HISTORY entries the oldest are dropped. A 19th distinct color evicts
     * the oldest one.
     */
    fun addColor(@ColorInt color: Int) {
        // Don't add transparent color.
        if (Color.alpha(color) == 0) {
            return
        }

        val colors: MutableList<Int> = preferences.recentlyUsedColors

        // If we already have the color in the recents then remove it first.
        if (colors.contains(color)) {
            colors.remove(color)
        }

        // Add to the beginning of the list.
        colors.add(0, color)

        // Check if we need to remove the oldest color.
        while (colors.size > MAX_HISTORY) {
            // Remove last item.
            colors.removeAt(colors.size - 1)
        }

        // Written back so the reordered list is saved in preferences.
        preferences.recentlyUsedColors = colors
    }

    fun getRecentColors(): MutableList<Int> {
        return preferences.recentlyUsedColors
    }

    companion object {
        const val MAX_HISTORY = 18
    }
}
