/*
 * Holds a drawable resource id and draws it through ImageView whenever it is invoked as a
 * composable.
 */
package com.pspdfkit.ui.settings

import androidx.compose.runtime.Composable
import com.pspdfkit.ui.settings.components.ImageView

internal class ThemeDrawableImage(private val themeDrawable: Int) {

    @Composable
    operator fun invoke() {
        ImageView(themedDrawableId = themeDrawable)
    }
}
