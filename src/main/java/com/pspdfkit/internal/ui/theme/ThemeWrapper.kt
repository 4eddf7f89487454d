/*
 * Supplies the Compose color scheme for the PDF UI: UiTheme hands a UiColorScheme to its content
 * through LocalPdfColorScheme, defaultColorScheme leaves every toolbar color Unspecified, and
 * getCustomUiColors builds one from the activity theme's main toolbar style. getCustomUiColors
 * reads LocalContext, so it must run inside composition.
 */
package com.pspdfkit.internal.ui.theme

import android.view.ContextThemeWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.R
import com.pspdfkit.compose.theme.LocalPdfColorScheme
import com.pspdfkit.compose.theme.MainToolbarColors
import com.pspdfkit.compose.theme.ToolbarPopupColors
import com.pspdfkit.compose.theme.UiColorScheme
import com.pspdfkit.internal.configuration.theming.ActivityTheme
import com.pspdfkit.internal.utilities.ThemeUtils

@Composable
internal fun UiTheme(customTheme: UiColorScheme, content: @Composable () -> Unit) {
    // Composables inside content that read LocalPdfColorScheme get customTheme, which overrides
    // any value provided further out.
    CompositionLocalProvider(LocalPdfColorScheme provides customTheme) {
        content()
    }
}

internal fun defaultColorScheme(): UiColorScheme =
    UiColorScheme(
        mainToolbarColors =
            MainToolbarColors(
                containerColor = Color.Unspecified,
                contentColor = Color.Unspecified,
                popupToolbarColors = ToolbarPopupColors(containerColor = Color.Unspecified)
            )
    )

@Composable
internal fun getCustomUiColors(): UiColorScheme {
    val context = LocalContext.current
    val mainToolbarStyle = ActivityTheme(context).mainToolbarStyle
    // Wraps the context in the toolbar's popup theme so colorBackground resolves against that
    // theme, with pspdf__color_white passed as the fallback resource.
    val popupToolbarBackgroundColor =
        ThemeUtils.getThemeColor(
            ContextThemeWrapper(context, mainToolbarStyle.popupTheme),
            android.R.attr.colorBackground,
            R.color.pspdf__color_white
        )
    // Compose's Color(Int) reads each style value as a packed ARGB color.
    val custom =
        UiColorScheme(
            mainToolbarColors =
                MainToolbarColors(
                    containerColor = Color(mainToolbarStyle.backgroundColor),
                    contentColor = Color(mainToolbarStyle.textColor),
                    popupToolbarColors =
                        ToolbarPopupColors(
                            containerColor = Color(popupToolbarBackgroundColor)
                        )
                )
        )
    return custom
}
