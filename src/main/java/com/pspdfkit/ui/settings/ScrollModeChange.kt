/*
 * When invoked, sets the given scroll mode on a copy of the current settings options, overrides
 * its layout mode, and passes the copy to updateOptions.
 */
package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollMode

class ScrollModeChange(private val updateOptions: (SettingsOptions) -> Unit,
                       private val settingsState: SettingsState,
                       private val mode: PageScrollMode) : () -> Unit {

    override fun invoke() {
        val updatedOptions = settingsState.options.copy()
        updatedOptions.scrollMode = mode
        // Reset the layout mode to automatic
        updatedOptions.layoutMode = PageLayoutMode.AUTO
        updateOptions(updatedOptions)
    }
}
