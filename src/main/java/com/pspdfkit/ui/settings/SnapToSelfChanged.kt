/*
 * Handles the snap-to-self switch toggle by updating the options and, when enabling, launching a
 * list scroll.
 */
package com.pspdfkit.ui.settings

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SnapToSelfChanged(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState,
    private val coroutineScope: CoroutineScope,
    private val state: LazyListState
) : (Boolean) -> Unit {
    /**
     * showSmartGuides is reset to false in both directions, so re-enabling snap-to-self starts
     * with smart guides off. The scroll is launched only on enable, after updateOptions has run.
     */
    override fun invoke(enabled: Boolean) = with(settingsState.options.copy()) {
        snapToSelf = enabled
        showSmartGuides = false
        updateOptions(this)
        if (enabled) {
            coroutineScope.launch {
                scrollToSnapSelf(state)
            }
        }
    }
}
