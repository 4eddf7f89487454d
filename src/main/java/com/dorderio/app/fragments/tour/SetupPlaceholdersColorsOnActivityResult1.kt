package com.dorderio.app.fragments.tour

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** Runs the completion check once a load started in onActivityResult has finished. */
internal class SetupPlaceholdersColorsOnActivityResult1(val contentLoaded: Ref.BooleanRef, val colorsLoaded: Ref.BooleanRef, val error: Ref.BooleanRef, val fragment: SetupPlaceholdersColors, val key: String, val color: Int) {

  suspend operator fun invoke(scope: CoroutineScope) {
    // Flags arrive as shared Ref boxes, so the check reads their current values rather than
    // copies.
    SetupPlaceholdersColors.checkCompletion(contentLoaded, colorsLoaded, error, fragment, key, color)
  }
}
