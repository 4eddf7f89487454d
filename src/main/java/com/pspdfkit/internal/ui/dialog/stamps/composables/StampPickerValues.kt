/*
 * Reads the stamp picker's dimension resources once, at construction, and converts each from
 * pixels to Dp with the given density, so the picker's composables can share one set of spacing
 * values. The values are fixed for the object's life, so different resources or density need a new
 * instance.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp

/**
 * Collection of values to pass down the creation of the grid.
 */
class StampPickerValues(context: Context, density: Density) {
    /**
     * getDimension gives a float pixel size, and pxToDp turns it into Dp using the density.
     */
    val horizontalPadding: Dp =
        context.resources
            .getDimension(R.dimen.pspdf__stamp_picker_horizontal_padding)
            .pxToDp(density)
    val verticalPadding: Dp =
        context.resources
            .getDimension(R.dimen.pspdf__stamp_picker_vertical_padding)
            .pxToDp(density)
    val fabPadding: Dp =
        context.resources
            .getDimension(R.dimen.pspdf__stamp_picker_fab_padding)
            .pxToDp(density)
    val colorGridPadding: Dp =
        context.resources
            .getDimension(R.dimen.pspdf__stamp_picker_color_grid_padding)
            .pxToDp(density)
    val colorGridSpacing: Dp =
        context.resources
            .getDimension(R.dimen.pspdf__stamp_picker_color_grid_spacing)
            .pxToDp(density)
    val headerPadding: Dp =
        context.resources
            .getDimension(R.dimen.pspdf__stamp_picker_header_padding)
            .pxToDp(density)
}
