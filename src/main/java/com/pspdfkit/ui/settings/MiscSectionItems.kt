/*
 * Builds the settings panel's miscellaneous section from a set of entry types. Entries are drawn
 * in the set's iteration order inside a column padded by windowPadding; THEME gives a row with one
 * icon button per theme mode, SCREEN_AWAKE gives a switch, and any other type draws nothing. Each
 * control hands changes to updateOptions through a callback object built from the current
 * SettingsState. A divider follows the section, and an empty set draws neither the section nor the
 * divider.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch

/** The theme choice and the keep-screen-awake switch, for the entries of [miscSettings]. */
@Composable
internal fun MiscSectionItems(
    miscSettings: Set<SettingsMenuItemType>,
    windowPadding: Dp,
    theme: SettingsThemeConfiguration,
    settingsState: SettingsState,
    context: Context,
    density: Density,
    fontFamily: FontFamily,
    updateOptions: (SettingsOptions) -> Unit,
) {
    // Returning early also skips the divider, so an empty section leaves no stray line.
    if (miscSettings.isEmpty()) return
    // The vertical padding applies once around all entries, not around each.
    Column(Modifier.padding(vertical = windowPadding)) {
        // Types that fall to the else branch take no space, so a set with only such types still
        // gives a padded, empty column and a divider.
        miscSettings.forEach { item ->
            when (item) {
                // The label takes the remaining width, pushing the two theme buttons to the end of
                // the row.
                SettingsMenuItemType.THEME -> Row(Modifier.padding(horizontal = windowPadding)) {
                    Text(
                        LocalizationUtils.getString(context, R.string.pspdf__theme),
                        modifier = Modifier.weight(1f),
                        color = Color(theme.titleTextColor),
                        fontSize = 16.sp,
                        fontFamily = fontFamily,
                    )
                    // The order of this list is the order of the buttons: default first, night
                    // second.
                    listOf(ThemeMode.DEFAULT to R.drawable.pspdf__ic_theme_default, ThemeMode.NIGHT to R.drawable.pspdf__ic_theme_night)
                        .forEach { (mode, icon) ->
                            val selected = settingsState.options.themeMode == mode
                            // Every button has a border; the unselected one's is transparent, so
                            // both keep the same size and selecting one does not shift the other.
                            IconButton(
                                onClick = ThemeModeAction(updateOptions, settingsState, mode),
                                modifier = Modifier
                                    .testTag("Settings theme $mode")
                                    .border(2.dp, if (selected) Color(theme.selectedColor) else Color.Transparent),
                            ) { ThemeDrawableImage(icon)() }
                        }
                }
                // The switch shows on only when the timeout is exactly Long.MAX_VALUE; any other
                // value, the default 0 included, shows off.
                SettingsMenuItemType.SCREEN_AWAKE -> SettingsFieldWithSwitch(
                    selected = settingsState.options.screenTimeoutMillis == Long.MAX_VALUE,
                    nameStringResId = R.string.pspdf__screen_awake,
                    theme = theme,
                    windowPadding = windowPadding,
                    onCheckChange = ScreenTimeoutToggle(updateOptions, settingsState),
                )
                else -> Unit
            }
        }
    }
    // Drawn after the column, outside its vertical padding.
    SettingsDivider(theme = theme)
}
