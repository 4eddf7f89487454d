/*
 * Wraps an activity and view id as a function that repeats findViewById on each call.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View

internal class ActivityViewLookup2(
    private val activity: Activity,
    private val id: Int
) : () -> View {
    override fun invoke(): View = activity.findViewById(id)
}
