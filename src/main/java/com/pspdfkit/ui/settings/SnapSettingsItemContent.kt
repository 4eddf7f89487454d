/*
 * Lays out the snapping entry of a lazy settings list. It shows a snap-to-point switch, then a
 * snap-to-self switch, and below that the smart-guides section, which appears only while
 * snapToSelf is on. Each switch reports through a callback object built from updateOptions and
 * settingsState. The snap-to-self callback also gets coroutineScope and the list state, so it can
 * scroll the list when the option is turned on.
 */
package com.pspdfkit.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch
import kotlinx.coroutines.CoroutineScope

internal class SnapSettingsItemContent(
    private val windowPadding: Dp,
    private val settingsState: SettingsState,
    private val theme: SettingsThemeConfiguration,
    private val updateOptions: (SettingsOptions) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val state: LazyListState
) {
    @Composable
    @UiComposable
    operator fun invoke(scope: LazyItemScope) {
        // windowPadding is used both as the entry's vertical padding and as the padding handed to
        // each switch.
        Column(modifier = Modifier.padding(vertical = windowPadding)) {
            SettingsFieldWithSwitch(
                selected = settingsState.options.snapToPoint,
                nameStringResId = R.string.pspdf__snap_to_point,
                theme = theme,
                windowPadding = windowPadding,
                onCheckChange = SnapToPointChanged(updateOptions, settingsState)
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Turning this switch on or off also changes whether the smart-guides section below is
            // visible, because both read snapToSelf from the same options.
            SettingsFieldWithSwitch(
                selected = settingsState.options.snapToSelf,
                nameStringResId = R.string.pspdf__snap_to_self,
                theme = theme,
                windowPadding = windowPadding,
                onCheckChange = SnapToSelfChanged(updateOptions, settingsState, coroutineScope, state)
            )

            // Show nested field only if snapToSelf is enabled.
            AnimatedVisibility(
                visible = settingsState.options.snapToSelf
            ) {
                // AnimatedVisibility supplies its own scope as this, and the section takes it as
                // its scope argument. A new SmartGuidesSection is built each time this block
                // composes.
                SmartGuidesSection(settingsState, theme, windowPadding, updateOptions)(this)
            }

            // Bottom spacing
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
