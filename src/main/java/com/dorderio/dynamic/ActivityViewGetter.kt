/*
 * Supplies a view by calling findViewById on the activity with the stored id each time.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.view.View

class ActivityViewGetter(
    private val activity: Activity, private val viewId: Int
) : () -> View {
    override fun invoke(): View = activity.findViewById(viewId)
}
