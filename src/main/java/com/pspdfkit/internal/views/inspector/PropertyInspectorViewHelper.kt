/*
 * Holds one lookup of the property inspector's styled attributes through the context theme,
 * exposed as a static method so Java callers reach it without the object instance.
 */
package com.pspdfkit.internal.views.inspector

import android.content.Context
import android.content.res.TypedArray
import com.pspdfkit.R

internal object PropertyInspectorViewHelper {
    /** The property inspector's style: the theme's `pspdf__propertyInspectorStyle`, else `PSPDFKit.PropertyInspector`. Recycle it. */
    @JvmStatic
    fun getPropertyInspectorStyle(context: Context): TypedArray =
        context.theme.obtainStyledAttributes(
            null,
            R.styleable.pspdf__PropertyInspector,
            R.attr.pspdf__propertyInspectorStyle,
            R.style.PSPDFKit_PropertyInspector,
        )
}
