/*
 * Turns a smart-guides switch toggle into an options update: it sets showSmartGuides on
 * options.copy() and passes the result to updateOptions.
 */
package com.pspdfkit.ui.settings

internal class SmartGuidesChanged(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState
) : (Boolean) -> Unit {
    override fun invoke(showSmartGuides: Boolean) = with(settingsState.options.copy()) {
        this.showSmartGuides = showSmartGuides
        updateOptions(this)
    }
}
