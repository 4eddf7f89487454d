/*
 * Records a finished drop by setting the placed flag and storing the start and target indices,
 * which OnItemPositionSetEffect reads and later resets.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class DropCompletedHandler(
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState,
    private val isPlaced: MutableState<Boolean>
) : (Int, Int) -> Unit {

    override fun invoke(current: Int, destination: Int) {
        isPlaced.value = true
        currentIndex.intValue = current
        destinationIndex.intValue = destination
    }
}
