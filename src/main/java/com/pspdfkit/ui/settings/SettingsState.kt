/*
 * Holds the settings panel's state and colours. SettingsOptions is a data class with mutable
 * fields, so its callers change a copy and pass that copy to an update callback, as
 * SnapToPointChanged does; SettingsState bundles those options with the default entry sets of the
 * page and miscellaneous sections and an optional theme. SettingsThemeConfiguration reads its
 * colours once, when built from a context. scrollToSnapSelf moves a lazy list to its last item.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.annotation.ColorInt
import androidx.compose.foundation.lazy.LazyListState
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.utilities.ThemeUtils

/** The view settings the panel edits; [visibleItems] are the entries it shows. */
data class SettingsOptions(
    var layoutMode: PageLayoutMode = PageLayoutMode.AUTO,
    var scrollMode: PageScrollMode = PageScrollMode.PER_PAGE,
    var scrollDirection: PageScrollDirection = PageScrollDirection.HORIZONTAL,
    var screenTimeoutMillis: Long = 0,
    var showSmartGuides: Boolean = false,
    var snapToSelf: Boolean = false,
    var snapToPoint: Boolean = false,
    var themeMode: ThemeMode = ThemeMode.DEFAULT,
    var visibleItems: Set<SettingsMenuItemType> = SettingsMenuItemType.entries.toSet(),
)

/** What the settings panel shows; with [saveEnabled] closing it saves the options. */
data class SettingsState(
    val options: SettingsOptions = SettingsOptions(),
    val saveEnabled: Boolean = true,
    val defaultPageSectionList: Set<SettingsMenuItemType> = setOf(
        SettingsMenuItemType.PAGE_TRANSITION,
        SettingsMenuItemType.PAGE_LAYOUT,
        SettingsMenuItemType.SCROLL_DIRECTION,
    ),
    val defaultMiscSectionList: Set<SettingsMenuItemType> = setOf(SettingsMenuItemType.THEME, SettingsMenuItemType.SCREEN_AWAKE),
    val theme: SettingsThemeConfiguration? = null,
)

/** Colours of the settings panel, from the context's theme. */
class SettingsThemeConfiguration(context: Context) {
    /**
     * Follows the theme's colorBackground attribute, with the white resource as fallback; the
     * three colours below come straight from resources and do not follow the theme.
     */
    @ColorInt val background: Int = ThemeUtils.getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white)
    @ColorInt val titleTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_black)
    @ColorInt val labelTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
    @ColorInt val selectedColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_teal)
}

/**
 * A callback object for the snap-to-point switch, built from the state current when it is created.
 */
internal class SnapToPointChanged(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState,
) : (Boolean) -> Unit {
    /**
     * A copy is changed, so the options inside settingsState stay as they were; updateOptions
     * receives the new object with only snapToPoint differing. The copy is shallow, so
     * visibleItems is the same set instance.
     */
    override fun invoke(snapToPoint: Boolean) = with(settingsState.options.copy()) {
        this.snapToPoint = snapToPoint
        updateOptions(this)
    }
}

/** Scrolls the settings list to its end, where the snapping section (and its smart guides) is. */
internal suspend fun scrollToSnapSelf(state: LazyListState) {
    // Scrolls to the last index, e.g. 7 for 8 items; with no items the index would be -1, so it is
    // held at 0.
    state.animateScrollToItem((state.layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
}
