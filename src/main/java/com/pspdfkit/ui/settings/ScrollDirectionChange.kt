/*
 * When invoked, sets the given scroll direction on a copy of the current settings options and
 * passes that copy to updateOptions.
 */
package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageScrollDirection

class ScrollDirectionChange(private val updateOptions: (SettingsOptions) -> Unit,
                            private val settingsState: SettingsState,
                            private val direction: PageScrollDirection) : () -> Unit {
    override fun invoke() {
        val updatedOptions = settingsState.options.copy()
        updatedOptions.scrollDirection = direction
        updateOptions(updatedOptions)
    }
}
