/*
 * Open, with no body, so every JsPlatformDelegate member keeps its interface default.
 */
package com.pspdfkit.internal.document.javascript

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
internal open class SimpleJsPlatformDelegate : JsPlatformDelegate
