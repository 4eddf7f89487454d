/*
 * Stateless helpers for the stamp picker dialog. They size the grid blocks, build a pixel-sized
 * StampDrawable preview with an optional subtitle, and choose a localized date, time or date-time
 * string from two checkbox flags. They also rebuild a custom stamp item with new text, subtitle
 * and color while keeping the source item's PDF size. Both item helpers return null when given a
 * null item.
 */
@file:JvmName("StampPickerHelper")

package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Integer arithmetic that truncates: a width of 510 gives (500) / 5 - 10 = 90, and a width of 512
 * gives 502 / 5 = 100, minus 10, which is also 90.
 */
fun calculateBlockWidthDimension(width: Int): Int = (width - 10) / 5 - 10

fun createStampDrawable(
    context: Context,
    subtitle: String?,
    stampPickerItem: StampPickerItem?,
): StampDrawable? {
    stampPickerItem ?: return null

    val stampAnnotation = stampPickerItem.createStampAnnotation(0)
    // The subtitle is set before the drawable is built from the annotation.
    stampAnnotation.subtitle = subtitle

    val stampDrawable = StampDrawable(context, stampAnnotation)
    val boundingBox = stampAnnotation.boundingBox
    // Sorting keeps the measured width and height from being negative; the PDF sizes are then
    // converted as dp into pixels.
    boundingBox.sort()
    val width = ViewUtils.dpToPx(context, boundingBox.width()).toInt()
    val height = ViewUtils.dpToPx(context, boundingBox.height()).toInt()

    stampDrawable.setIntrinsicSize(width, height)
    return stampDrawable
}

/**
 * Date only gives the date, time only gives the time, both give date and time, and neither gives
 * null.
 */
fun getDate(context: Context, isDateChecked: Boolean, isTimeChecked: Boolean): String? {
    return if (isDateChecked || isTimeChecked) {
        if (isDateChecked && !isTimeChecked) {
            LocalizationUtils.getLocalizedDate(context)
        } else if (!isDateChecked) {
            LocalizationUtils.getLocalizedTime(context)
        } else {
            LocalizationUtils.getLocalizedDateTime(context)
        }
    } else {
        null
    }
}

fun updatePickerItem(
    context: Context,
    color: Int,
    customText: String,
    subtitle: String?,
    stampPickerItem: StampPickerItem?,
): StampPickerItem? {
    stampPickerItem ?: return null
    // The result is always a CUSTOM stamp, whatever the source item's type; only its default PDF
    // width and height are copied.
    return StampPickerItem
        .fromPredefinedType(context, PredefinedStampType.CUSTOM)
        .withTitle(customText)
        .withSubtitle(subtitle)
        .withSize(stampPickerItem.defaultPdfWidth, stampPickerItem.defaultPdfHeight)
        .withTextColor(color)
        .build()
}
