/*
 * Exposes a fixed set of layout margins, spacings, icon sizes and text sizes for the document info
 * screen as Compose-ready values. Every property is read from a dimension resource through the
 * given context and converted with the given density, once, when the object is constructed. Later
 * changes to the context's resources or to the density are not reflected until a new instance is
 * created.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

/**
 * A helper class to access dimensions related to the document info elements.
 *
 * @param context The context to retrieve the dimensions from.
 * @param density The density to convert the dimensions to.
 */
internal open class DocumentInfoDimensions(context: Context, density: Density) {
    /**
     * getDimension returns the resource value already scaled to pixels for the current display,
     * and pxToDp with the same density turns it back into a density-independent value for layout
     * use.
     */
    val groupMarginTop = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_top).pxToDp(density)
    val groupMarginBottom = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_bottom).pxToDp(density)
    val groupMarginStart = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_start).pxToDp(density)
    val groupMarginEnd = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_end).pxToDp(density)
    val groupTitleMarginBottom = context.resources.getDimension(R.dimen.pspdf__document_info_group_title_margin_bottom).pxToDp(density)
    /**
     * Text sizes go through pxToSp rather than pxToDp, so the three text size properties come out
     * as font-size units while every other property is a layout dimension.
     */
    val groupTitleTextSize = context.resources.getDimension(R.dimen.pspdf__document_info_group_title_text_size).pxToSp(density)
    val itemTitleTextSize = context.resources.getDimension(R.dimen.pspdf__document_info_item_title_text_size).pxToSp(density)
    val itemValueTextSize = context.resources.getDimension(R.dimen.pspdf__document_info_item_value_text_size).pxToSp(density)
    /**
     * The group content start margin is kept separate from groupMarginStart, so the indent of a
     * group's items can be tuned apart from the group's own outer margin.
     */
    val groupContentMarginStart = context.resources.getDimension(R.dimen.pspdf__document_info_group_content_margin_start).pxToDp(density)
    val itemSpacing = context.resources.getDimension(R.dimen.pspdf__document_info_item_spacing).pxToDp(density)
    val groupIconSize = context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_size).pxToDp(density)
    val itemTitleAndValueSpacing = context.resources.getDimension(R.dimen.pspdf__document_info_item_title_and_value_spacing).pxToDp(density)
    val groupIconMarginStart = context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_margin_start).pxToDp(density)
}
