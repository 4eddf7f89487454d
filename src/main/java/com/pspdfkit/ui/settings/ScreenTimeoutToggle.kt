/*
 * Turns a switch state into a screen timeout on a copy of the current options (checked gives
 * Long.MAX_VALUE, unchecked gives 0), then passes the copy to updateOptions.
 */
package com.pspdfkit.ui.settings

internal class ScreenTimeoutToggle(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        val options = settingsState.options.copy()
        options.screenTimeoutMillis = if (checked) {
            Long.MAX_VALUE
        } else {
            0
        }
        updateOptions(options)
    }
}
