package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.DimensionConverter

/**
 * A helper class to access dimensions related to the document info elements.
 *
 * @param context The context to retrieve the dimensions from.
 * @param density The density to convert the dimensions to.
 */
internal open class DocumentInfoDimensions(context: Context, density: Density) {
    /**
     * getDimension returns pixels, so each value is converted with the given density: dp for
     * margins, spacing and icon size, sp for the text sizes below.
     */
    val groupMarginTop = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_top), density)
    val groupMarginBottom = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_bottom), density)
    val groupMarginStart = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_start), density)
    val groupMarginEnd = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_end), density)
    val groupTitleMarginBottom = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_title_margin_bottom), density)
    /**
     * Text sizes use pxToSp rather than pxToDp, so they are sp units for text.
     */
    val groupTitleTextSize = DimensionConverter.pxToSp(context.resources.getDimension(R.dimen.pspdf__document_info_group_title_text_size), density)
    val itemTitleTextSize = DimensionConverter.pxToSp(context.resources.getDimension(R.dimen.pspdf__document_info_item_title_text_size), density)
    val itemValueTextSize = DimensionConverter.pxToSp(context.resources.getDimension(R.dimen.pspdf__document_info_item_value_text_size), density)
    val groupContentMarginStart = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_content_margin_start), density)
    val itemSpacing = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_item_spacing), density)
    val groupIconSize = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_size), density)
    val itemTitleAndValueSpacing = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_item_title_and_value_spacing), density)
    val groupIconMarginStart = DimensionConverter.pxToDp(context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_margin_start), density)
}
