/*
 * Draws the nested smart-guides part of the snapping settings: a 24dp gap, then one switch bound
 * to settingsState.options.showSmartGuides. The section never changes options itself. Toggles go
 * through SmartGuidesChanged, which hands the edited options to updateOptions.
 */
package com.pspdfkit.ui.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch

internal class SmartGuidesSection(
    private val settingsState: SettingsState,
    private val theme: SettingsThemeConfiguration,
    private val windowPadding: Dp,
    private val updateOptions: (SettingsOptions) -> Unit
) {
    @Composable
    @UiComposable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column(modifier = Modifier) {
            Spacer(modifier = Modifier.height(24.dp))

            // The checked state is read from settingsState.options on each composition, so the
            // switch reflects whatever options the state holds at that time.
            SettingsFieldWithSwitch(
                selected = settingsState.options.showSmartGuides,
                nameStringResId = R.string.pspdf__show_smart_guides,
                theme = theme,
                windowPadding = windowPadding,
                onCheckChange = SmartGuidesChanged(updateOptions, settingsState)
            )
        }
    }
}
