/*
 * When invoked, sets the given layout mode on a copy of the current settings options and passes
 * that copy to updateOptions.
 */
package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode

class LayoutModeChange(private val updateOptions: (SettingsOptions) -> Unit,
                       private val settingsState: SettingsState,
                       private val mode: PageLayoutMode) : () -> Unit {
    override fun invoke() {
        val updatedOptions = settingsState.options.copy()
        updatedOptions.layoutMode = mode
        updateOptions(updatedOptions)
    }
}
