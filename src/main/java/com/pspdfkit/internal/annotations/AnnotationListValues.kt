/*
 * Reads the annotation list's dimension resources once, at construction. It converts them from
 * pixels into values based on the given Compose Density: sizes become dp through pxToDp, and text
 * sizes become sp through pxToSp.
 */
package com.pspdfkit.internal.annotations

import android.content.Context

import androidx.compose.ui.unit.Density

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

class AnnotationListValues(
    context: Context,
    density: Density
) {
    /**
     * getDimension returns pixels already scaled for the device. Converting back with a matching
     * density yields the resource's declared dp value.
     */
    val listItemHeight = context.resources
        .getDimension(R.dimen.pspdf__annotation_list_item_height)
        .pxToDp(density)

    val bottomBarHeight = context.resources
        .getDimension(R.dimen.pspdf__annotation_list_bottom_bar_height)
        .pxToDp(density)

    val bottomBarElevation = context.resources
        .getDimension(R.dimen.pspdf__annotation_list_bottom_bar_elevation)
        .pxToDp(density)

    val itemTextSize = context.resources
        .getDimension(R.dimen.pspdf__annotation_list_item_title_text_size)
        .pxToSp(density)

    val itemPadding = context.resources
        .getDimension(R.dimen.pspdf__annotation_list_item_padding)
        .pxToDp(density)

    val footerPadding = context.resources
        .getDimension(R.dimen.pspdf__annotation_list_footer_padding)
        .pxToDp(density)

    val headerTextSize = context.resources
        .getDimension(R.dimen.pspdf__annotation_list_header_text_size)
        .pxToSp(density)
}
