/*
 * Click action that copies the current settings options, sets the theme mode fixed at
 * construction, and passes the copy to updateOptions.
 */
package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.theming.ThemeMode

internal class ThemeModeAction(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState,
    private val mode: ThemeMode,
) : () -> Unit {
    override fun invoke() {
        val settingsOptions = settingsState.options.copy()
        settingsOptions.themeMode = mode
        updateOptions(settingsOptions)
    }
}
