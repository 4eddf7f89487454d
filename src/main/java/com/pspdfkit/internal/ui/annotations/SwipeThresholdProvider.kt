/*
 * Gives a swipe-to-dismiss threshold of half the screen width, the same for every direction.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.res.Configuration
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FixedThreshold
import androidx.compose.material.ThresholdConfig
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterialApi::class)
internal class SwipeThresholdProvider(
    private val configuration: Configuration
) : (DismissDirection) -> ThresholdConfig {

    override fun invoke(it: DismissDirection): ThresholdConfig {
        // For example, a 360 dp wide screen yields a fixed 180 dp threshold; the direction
        // argument is not used.
        return FixedThreshold(configuration.screenWidthDp.dp / 2)
    }
}
