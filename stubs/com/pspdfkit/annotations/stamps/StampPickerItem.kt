/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a stamp offered in the stamp picker. */
package com.pspdfkit.annotations.stamps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import com.pspdfkit.annotations.StampAnnotation
import io.reactivex.rxjava3.core.Single

data class StampPickerItem @JvmOverloads constructor(
    val title: String,
    val subtitle: String? = null,
    val textColor: Int = Color.rgb(34, 110, 226),
    val defaultPdfWidth: Float = 200f,
    val defaultPdfHeight: Float = 70f,
    val bitmap: Bitmap? = null,
    /** Draws the stamp's appearance stream; none of this stand-in's stamps has one. */
    val appearanceStreamGenerator: Any? = null,
) {
    /** A new stamp annotation of this item on [pageIndex], at the PDF origin. */
    fun createStampAnnotation(pageIndex: Int): StampAnnotation =
        StampAnnotation(pageIndex, title).also {
            it.subtitle = subtitle
            it.color = textColor
            it.bitmap = bitmap
            it.boundingBox = RectF(0f, defaultPdfHeight, defaultPdfWidth, 0f)
        }

    /** The engine renders appearance streams; renders are blank here. */
    fun renderAppearanceStreamToBitmapAsync(context: Context): Single<Bitmap> =
        Single.fromCallable { Bitmap.createBitmap(defaultPdfWidth.toInt().coerceAtLeast(1), defaultPdfHeight.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888) }

    class Builder internal constructor(private var item: StampPickerItem) {
        fun withTitle(title: String) = apply { item = item.copy(title = title) }
        fun withSubtitle(subtitle: String?) = apply { item = item.copy(subtitle = subtitle) }
        fun withSize(width: Float, height: Float) = apply { item = item.copy(defaultPdfWidth = width, defaultPdfHeight = height) }
        fun withTextColor(color: Int) = apply { item = item.copy(textColor = color) }
        fun build(): StampPickerItem = item
    }

    companion object {
        /** The standard stamp names of the PDF specification. */
        @JvmStatic
        fun getDefaultStampPickerItems(context: Context): List<StampPickerItem> =
            listOf("Approved", "NotApproved", "Draft", "Final", "Completed", "Confidential", "ForPublicRelease",
                "NotForPublicRelease", "ForComment", "Void", "PreliminaryResults", "InformationOnly")
                .map { StampPickerItem(it) }

        @JvmStatic
        fun fromPredefinedType(context: Context, type: PredefinedStampType): Builder = Builder(StampPickerItem(type.stampName))
    }
}
