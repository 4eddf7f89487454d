/*
 * Maps settings-menu item types and the current page options to Android string and drawable
 * resource IDs for the settings UI. Titles depend only on the item type. Labels and the transition
 * icon also read scroll mode, layout mode and scroll direction from SettingsState.options.
 */
package com.pspdfkit.ui.settings.components

import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.ui.settings.SettingsState

/**
 * Any item type other than these three returns 0, which Android never assigns as a resource ID.
 */
fun SettingsMenuItemType.getTitle(): Int = when (this) {
    SettingsMenuItemType.PAGE_TRANSITION -> R.string.pspdf__settings_menu_page_transition
    SettingsMenuItemType.PAGE_LAYOUT -> R.string.pspdf__settings_menu_page_layout
    SettingsMenuItemType.SCROLL_DIRECTION -> R.string.pspdf__settings_menu_scroll_direction

    else -> 0
}

fun SettingsState.getLabel(type: SettingsMenuItemType) = when (type) {
    SettingsMenuItemType.PAGE_TRANSITION -> when (options.scrollMode) {
        // Every scroll mode other than PER_PAGE gets the continuous label.
        PageScrollMode.PER_PAGE -> R.string.pspdf__settings_menu_jump
        else -> R.string.pspdf__settings_menu_continuous
    }

    SettingsMenuItemType.PAGE_LAYOUT -> when (options.layoutMode) {
        PageLayoutMode.SINGLE -> R.string.pspdf__settings_menu_single
        PageLayoutMode.DOUBLE -> R.string.pspdf__settings_menu_double
        else -> R.string.pspdf__settings_menu_auto
    }

    SettingsMenuItemType.SCROLL_DIRECTION -> when (options.scrollDirection) {
        PageScrollDirection.HORIZONTAL -> R.string.pspdf__settings_menu_horizontal
        else -> R.string.pspdf__settings_menu_vertical
    }

    else -> 0
}

fun SettingsState.getDirectionIcon(it: PageScrollMode): Int {
    return when (it) {
        PageScrollMode.PER_PAGE -> R.drawable.pspdf__ic_settings_jump
        else -> when (options.scrollDirection) {
            PageScrollDirection.HORIZONTAL -> R.drawable.pspdf__ic_settings_continuous_horizontal
            else -> R.drawable.pspdf__ic_settings_continuous_vertical
        }
    }
}

fun PageLayoutMode.getIcon() = when (this) {
    PageLayoutMode.SINGLE -> R.drawable.pspdf__ic_settings_single_layout
    PageLayoutMode.DOUBLE -> R.drawable.pspdf__ic_settings_double_layout
    else -> R.drawable.pspdf__ic_settings_automatic_layout
}

/**
 * Every direction other than HORIZONTAL gets the vertical icon.
 */
fun PageScrollDirection.getIcon(): Int = when (this) {
    PageScrollDirection.HORIZONTAL -> R.drawable.pspdf__ic_settings_horizontal
    else -> R.drawable.pspdf__ic_settings_vertical
}
