/* Stand-in for the PDF SDK's public API (the SDK can't be had here): user preferences kept in SharedPreferences. */
package com.pspdfkit.preferences

import android.content.Context
import android.content.SharedPreferences

class PSPDFKitPreferences private constructor(private val preferences: SharedPreferences) {
    fun useStylusForAnnotating(): Boolean = preferences.getBoolean(KEY_STYLUS, false)

    fun setUseStylusForAnnotating(useStylus: Boolean) {
        preferences.edit().putBoolean(KEY_STYLUS, useStylus).apply()
    }

    companion object {
        private const val KEY_STYLUS = "use_stylus_for_annotating"

        @JvmStatic
        fun get(context: Context) = PSPDFKitPreferences(context.getSharedPreferences("pspdfkit_preferences", Context.MODE_PRIVATE))
    }
}
