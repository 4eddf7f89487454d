/*
 * Renders the page settings block. For each section in pageSectionSet it draws a row with the
 * section title and a value label on the left, and, for the page transition, page layout and
 * scroll direction sections, one icon button per enum value on the right. Selection is read from
 * settingsState.options. Each button gets an action object built from updateOptions, settingsState
 * and its value, so a click hands new options back to the caller rather than changing anything
 * here. A divider closes the block.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsIconButton
import com.pspdfkit.ui.settings.components.getDirectionIcon
import com.pspdfkit.ui.settings.components.getIcon
import com.pspdfkit.ui.settings.components.getLabel
import com.pspdfkit.ui.settings.components.getTitle

/**
 * windowPadding is used both as the vertical padding of the whole block and as the horizontal
 * inset of each title and label.
 */
internal class SettingsItemsContent(
    private val pageSectionSet: Set<SettingsMenuItemType>,
    private val windowPadding: Dp,
    private val theme: SettingsThemeConfiguration,
    private val context: Context,
    private val density: Density,
    private val titleFontFamily: FontFamily,
    private val settingsState: SettingsState,
    private val updateOptions: (SettingsOptions) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // An empty set skips the whole block, including the trailing divider.
        if (pageSectionSet.isNotEmpty()) {
            Column(
                modifier = Modifier.padding(vertical = windowPadding),
                verticalArrangement = Arrangement.Top,
            ) {
                // Rows follow the set's iteration order; index is used only to find the last row.
                pageSectionSet.forEachIndexed { index, section ->
                    Row(
                        modifier = if (index == pageSectionSet.size - 1) {
                            Modifier
                        } else {
                            Modifier
                                .padding(bottom = 24.dp)
                        }.padding(end = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The text column takes the remaining width (weight with fill true), which
                        // places the icon buttons at the row's end.
                        Column(
                            modifier = Modifier.weight(1f, true),
                            verticalArrangement = Arrangement.Top,
                        ) {
                            // The resource value is read in pixels and converted to dp with the
                            // given density before being used as padding; it is looked up again
                            // for each section.
                            val pageModeSectionTitleMarginBottom = context.resources.getDimension(com.pspdfkit.R.dimen.pspdf__settings_mode_section_title_margin_bottom).pxToDp(density)

                            Text(
                                text = LocalizationUtils.getString(context, section.getTitle()),
                                modifier = Modifier.padding(
                                    start = windowPadding,
                                    end = windowPadding,
                                    bottom = pageModeSectionTitleMarginBottom,
                                ),
                                color = Color(theme.titleTextColor),
                                fontSize = 16.sp,
                                fontFamily = titleFontFamily,
                            )

                            // The label's string resource is picked by settingsState for this
                            // section and resolved through LocalizationUtils, like the title.
                            Text(
                                text = LocalizationUtils.getString(context, settingsState.getLabel(section)),
                                modifier = Modifier.padding(horizontal = windowPadding),
                                color = Color(theme.labelTextColor),
                            )
                        }

                        // Only these three section types get buttons; any other type in the set
                        // shows just its title and label.
                        when (section) {
                            SettingsMenuItemType.PAGE_TRANSITION -> {
                                // One button per scroll mode, marked selected when it equals the
                                // stored scroll mode; its icon is chosen by settingsState as well
                                // as by the mode.
                                EntriesMappings.scrollModes.forEach { mode ->
                                    SettingsIconButton(
                                        icon = settingsState.getDirectionIcon(mode),
                                        isSelected = settingsState.options.scrollMode == mode,
                                        theme = theme,
                                        action = ScrollModeChange(updateOptions, settingsState, mode),
                                    )
                                }
                            }
                            SettingsMenuItemType.PAGE_LAYOUT -> {
                                EntriesMappings.layoutModes.forEach { layoutMode ->
                                    val isEnabled = settingsState.options.scrollMode == PageScrollMode.PER_PAGE
                                        || layoutMode == PageLayoutMode.AUTO
                                    SettingsIconButton(
                                        icon = layoutMode.getIcon(),
                                        isSelected = settingsState.options.layoutMode == layoutMode,
                                        isEnabled = isEnabled,
                                        theme = theme,
                                        action = LayoutModeChange(updateOptions, settingsState, layoutMode),
                                    )
                                }
                            }
                            SettingsMenuItemType.SCROLL_DIRECTION -> {
                                EntriesMappings.scrollDirections.forEach { scrollDirection ->
                                    SettingsIconButton(
                                        icon = scrollDirection.getIcon(),
                                        isSelected = settingsState.options.scrollDirection == scrollDirection,
                                        theme = theme,
                                        action = ScrollDirectionChange(updateOptions, settingsState, scrollDirection),
                                    )
                                }
                            }
                            else -> Unit
                        }
                    }
                }
            }
            // The divider is drawn once, after all rows and outside the padded column.
            SettingsDivider(theme = theme)
        }
    }

    /**
     * Holds the enum entry lists, so buttons appear in each enum's declaration order.
     */
    private object EntriesMappings {
        val scrollModes = PageScrollMode.entries
        val layoutModes = PageLayoutMode.entries
        val scrollDirections = PageScrollDirection.entries
    }
}
