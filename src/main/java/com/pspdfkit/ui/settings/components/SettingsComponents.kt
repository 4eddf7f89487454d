/*
 * Reusable parts of the settings panel: the title bar, the preset buttons, a themed divider, an
 * option icon button and a labelled switch, plus a plain image. Each draws from the colours it is
 * given and reports clicks through callbacks, leaving state changes to the caller. Several set
 * test tags, two of them from resource entry names, so renaming those resources changes the tags.
 */
package com.pspdfkit.ui.settings.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.pxToSp
import com.pspdfkit.ui.settings.SettingsOptions
import com.pspdfkit.ui.settings.SettingsState
import com.pspdfkit.ui.settings.SettingsThemeConfiguration

/** The panel's title bar with its close button. */
@Composable
fun SettingsTopbar(dialogStyle: ModalDialogStyle, onCloseClick: () -> Unit) {
    // Stretches across the panel with the dialog style's title colour as background; the title
    // text gets the remaining width, so the close button sits at the end.
    Row(
        Modifier.fillMaxWidth().background(Color(dialogStyle.titleColor)).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The style gives the title size in pixels; it is converted to sp with the current
        // density.
        Text(
            stringResource(R.string.pspdf__settings),
            modifier = Modifier.weight(1f),
            color = Color(dialogStyle.titleTextColor),
            fontSize = dialogStyle.titleTextSize.pxToSp(LocalDensity.current),
        )
        // Its tag is a fixed string, unlike SettingsIconButton, whose tag comes from the icon's
        // resource name.
        IconButton(onClick = onCloseClick, modifier = Modifier.testTag("Settings Close")) {
            Icon(painterResource(R.drawable.pspdf__ic_close), contentDescription = null, tint = Color(dialogStyle.titleIconsColor))
        }
    }
}

/** Two presets: book (page by page, two pages, horizontal) and scroll (continuous, vertical). */
@Composable
fun SettingsPresetSection(settingsState: SettingsState, onPreset: (SettingsOptions) -> Unit) {
    // The two presets are spaced evenly across the row.
    Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
        // copy keeps every other option, visible items included, and replaces only scroll mode,
        // layout and direction.
        TextButton(onClick = {
            onPreset(settingsState.options.copy(scrollMode = PageScrollMode.PER_PAGE, layoutMode = PageLayoutMode.DOUBLE, scrollDirection = PageScrollDirection.HORIZONTAL))
        }) { Text(stringResource(R.string.pspdf__settings_preset_book)) }
        // The scroll preset sets layout back to AUTO, undoing the DOUBLE layout of the book
        // preset.
        TextButton(onClick = {
            onPreset(settingsState.options.copy(scrollMode = PageScrollMode.CONTINUOUS, layoutMode = PageLayoutMode.AUTO, scrollDirection = PageScrollDirection.VERTICAL))
        }) { Text(stringResource(R.string.pspdf__settings_preset_scroll)) }
    }
}

@Composable
fun SettingsDivider(theme: SettingsThemeConfiguration) {
    // The label colour at 20% opacity, so the line follows the panel's text colour.
    Divider(color = Color(theme.labelTextColor).copy(alpha = 0.2f))
}

/** An option button; the selected one is tinted with the selection colour. */
@Composable
fun SettingsIconButton(
    @DrawableRes icon: Int,
    isSelected: Boolean,
    isEnabled: Boolean = true,
    theme: SettingsThemeConfiguration,
    action: () -> Unit,
) {
    // Serves as both test tag and content description; getResourceEntryName throws
    // Resources.NotFoundException for an id that is not a resource.
    val name = LocalContext.current.resources.getResourceEntryName(icon)
    IconButton(onClick = action, enabled = isEnabled, modifier = Modifier.testTag(name)) {
        Icon(
            painterResource(icon),
            contentDescription = name,
            tint = when {
                isSelected -> Color(theme.selectedColor)
                isEnabled -> Color(theme.labelTextColor)
                else -> Color(theme.labelTextColor).copy(alpha = 0.3f)
            },
        )
    }
}

@Composable
fun SettingsFieldWithSwitch(
    selected: Boolean,
    @StringRes nameStringResId: Int,
    theme: SettingsThemeConfiguration,
    windowPadding: Dp,
    onCheckChange: (Boolean) -> Unit,
) {
    // The label takes the remaining width, so the switch sits at the end of the row.
    Row(Modifier.fillMaxWidth().padding(horizontal = windowPadding), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(nameStringResId), modifier = Modifier.weight(1f), color = Color(theme.titleTextColor))
        // The switch is controlled: it shows selected, and a tap only calls onCheckChange, which
        // must cause a new selected value for the switch to move.
        Switch(
            checked = selected,
            onCheckedChange = onCheckChange,
            modifier = Modifier.testTag(LocalContext.current.resources.getResourceEntryName(nameStringResId)),
        )
    }
}

@Composable
fun ImageView(@DrawableRes themedDrawableId: Int) {
    // No content description, so accessibility services skip the image.
    Image(painterResource(themedDrawableId), contentDescription = null)
}
