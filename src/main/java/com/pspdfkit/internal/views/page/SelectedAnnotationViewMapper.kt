/*
 * Converts a view to an annotation view with a safe cast, giving null for any other view.
 */
package com.pspdfkit.internal.views.page

import android.view.View
import com.pspdfkit.internal.views.annotations.AnnotationView

internal object SelectedAnnotationViewMapper : (View) -> AnnotationView<*>? {
    override fun invoke(view: View): AnnotationView<*>? =
        (view as? AnnotationView<*>)
}
