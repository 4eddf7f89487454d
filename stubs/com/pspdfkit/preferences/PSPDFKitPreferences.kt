/* Stand-in for the PDF SDK's public API (the SDK can't be had here): user preferences kept in SharedPreferences. */
package com.pspdfkit.preferences

import android.content.Context
import android.content.SharedPreferences

class PSPDFKitPreferences private constructor(private val preferences: SharedPreferences) {
    fun useStylusForAnnotating(): Boolean = preferences.getBoolean(KEY_STYLUS, false)

    fun setUseStylusForAnnotating(useStylus: Boolean) {
        preferences.edit().putBoolean(KEY_STYLUS, useStylus).apply()
    }

    /** The colours the user picked last, newest first, kept as a comma-separated list. */
    var recentlyUsedColors: MutableList<Int>
        get() = preferences.getString(KEY_RECENT_COLORS, null).orEmpty().split(',')
            .filter { it.isNotEmpty() }.map { it.toInt() }.toMutableList()
        set(value) { preferences.edit().putString(KEY_RECENT_COLORS, value.joinToString(",")).apply() }

    companion object {
        private const val KEY_STYLUS = "use_stylus_for_annotating"
        private const val KEY_RECENT_COLORS = "recently_used_colors"

        @JvmStatic
        fun get(context: Context) = PSPDFKitPreferences(context.getSharedPreferences("pspdfkit_preferences", Context.MODE_PRIVATE))
    }
}
