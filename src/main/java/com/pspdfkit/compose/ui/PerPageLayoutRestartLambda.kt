/*
 * Stores the arguments of one PerPageLayout call so the layout can be drawn again later with the
 * same values.
 */
package com.pspdfkit.compose.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.pspdfkit.configuration.compose.SdkConfiguration

// Re-invokes PerPageLayout with the captured arguments when its scope recomposes.
internal class PerPageLayoutRestartLambda(
    private val modifier: Modifier,
    private val config: SdkConfiguration,
    private val pageCount: Int,
    private val content: (Int, Composer, Int) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changedFlags: Int) {
        DocumentLayoutKt.PerPageLayout(
            modifier, config, pageCount, content, composer,
            updateChangedFlags(changed or 1),
        )
    }
}
