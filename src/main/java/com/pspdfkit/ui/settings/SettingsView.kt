/*
 * Builds the settings panel as a Compose column: a top bar followed by a scrolling list of
 * sections. Which page and misc items appear is decided by intersecting the visible items in
 * settingsState.options with the default page and misc section lists. Every section receives
 * updateOptions and reports its edits through it. Closing from the top bar saves the current
 * options or only closes, depending on saveEnabled. The theme comes from settingsState or, when
 * that is null, from a default built with the context.
 */
package com.pspdfkit.ui.settings

import androidx.annotation.Keep
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.pspdfkit.R
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsPresetSection
import com.pspdfkit.ui.settings.components.SettingsTopbar

@Keep
@Composable
fun SettingsView(settingsState: SettingsState,
                 dialogStyle: ModalDialogStyle,
                 onSettingsClose: () -> Unit,
                 onSettingsSaved: (SettingsOptions) -> Unit,
                 updateOptions: (SettingsOptions) -> Unit) {
    val context = LocalContext.current
    val settingsListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    // The padding dimension is read in pixels and converted to dp with the current density before
    // the sections use it.
    val popupWindowPadding = context.resources.getDimension(R.dimen.pspdf__settings_mode_popup_window_padding).pxToDp(density)
    // Keeps only the items that are both visible and in the page section list; for example,
    // visible {A, B} with page list {B, C} gives {B}. Misc items below are filtered the same way.
    val pageSettings = settingsState.options.visibleItems intersect settingsState.defaultPageSectionList
    val miscSettings = settingsState.options.visibleItems intersect settingsState.defaultMiscSectionList
    val mediumFontFamily = FontFamily(
        Font(
            DeviceFontFamilyName("sans-serif-medium"),
            FontWeight.Medium
        )
    )
    // A null theme in the state falls back to a default configuration built from the context.
    val themeConfiguration = settingsState.theme ?: SettingsThemeConfiguration(context)
    Column(
        modifier = Modifier
            .background(Color(themeConfiguration.background)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SettingsTopbar(
            dialogStyle = dialogStyle,
            onCloseClick = {
                if (settingsState.saveEnabled) {
                    onSettingsSaved(settingsState.options)
                } else {
                    onSettingsClose()
                }
            })
        LazyColumn(
            modifier = Modifier
                .weight(1f, fill = true)
                .background(Color(themeConfiguration.background)),
            state = settingsListState
        ) {
            item {
                // The preset section and its divider are shown only when PRESETS is among the
                // visible items.
                if (settingsState.options.visibleItems.contains(SettingsMenuItemType.PRESETS)) {
                    SettingsPresetSection(settingsState) { settingsOptions ->
                        val updatedOptions = settingsState.options.copy()
                        updatedOptions.scrollMode = settingsOptions.scrollMode
                        updatedOptions.layoutMode = settingsOptions.layoutMode
                        updatedOptions.scrollDirection = settingsOptions.scrollDirection
                        updateOptions(updatedOptions)
                    }
                    SettingsDivider(theme = themeConfiguration)
                }
            }
            item {
                // SettingsItemsContent returns a callable that is invoked right away with this
                // item's scope.
                SettingsItemsContent(
                    pageSectionSet = pageSettings,
                    windowPadding = popupWindowPadding,
                    theme = themeConfiguration,
                    context = context,
                    density = density,
                    titleFontFamily = mediumFontFamily,
                    settingsState = settingsState,
                    updateOptions = updateOptions
                )(this)
            }
            item {
                MiscSectionItems(
                    miscSettings = miscSettings,
                    windowPadding = popupWindowPadding,
                    theme = themeConfiguration,
                    settingsState = settingsState,
                    context = context,
                    density = density,
                    fontFamily = mediumFontFamily,
                    updateOptions = updateOptions
                )
            }
            item {
                // Like the page items, this is invoked with the item scope; it is the only section
                // given the list state and coroutine scope.
                SnapSettingsItemContent(
                    windowPadding = popupWindowPadding,
                    settingsState = settingsState,
                    theme = themeConfiguration,
                    updateOptions = updateOptions,
                    coroutineScope = coroutineScope,
                    state = settingsListState
                )(this)
            }
        }
    }
}
