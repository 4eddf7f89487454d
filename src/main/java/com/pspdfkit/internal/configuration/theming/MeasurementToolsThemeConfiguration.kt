/*
 * Reads the measurement value popup's background color from the theme's measurement tool style,
 * falling back to a bundled color resource when the theme sets none.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.pspdfkit.R

internal class MeasurementToolsThemeConfiguration(val context: Context){

    private val attrs: TypedArray = context.theme.obtainStyledAttributes(
        /* set = */ null,
        /* attrs = */ R.styleable.pspdf__MeasurementTool,
        /* defStyleAttr = */ R.attr.pspdf__measurementToolsStyle,
        /* defStyleRes = */ R.style.PSPDFKit_MeasurementTools,
    )

    /**
     * @see [R.styleable.pspdf__MeasurementTool_pspdf__measurementValuePopupBackgroundColor]
     */
    @ColorInt
    val measurementValuePopupBackgroundColor: Int = attrs.getColor(
        R.styleable.pspdf__MeasurementTool_pspdf__measurementValuePopupBackgroundColor,
        ContextCompat.getColor(context, R.color.pspdf__measurement_popup_value_background)
    )

    /**
     * Initializers run in declaration order, so the color is already read before this recycle;
     * attrs must not be read after it.
     */
    init {
        attrs.recycle()
    }
}
