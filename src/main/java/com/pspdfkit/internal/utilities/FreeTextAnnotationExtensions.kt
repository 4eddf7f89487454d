package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.text.DynamicLayout
import android.text.Layout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.utils.EdgeInsets
import com.pspdfkit.utils.FreeTextAnnotationUtils
import com.pspdfkit.utils.Size
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

/**
 * Returns the size of the contents.
 *
 * If no paint is provided, one is created from the annotation's font and text size.
 */
fun FreeTextAnnotation.getContentsSize(
    maxWidth: Float = Float.MAX_VALUE,
    paint: TextPaint? = null
): Size {
    val textPaint = paint ?: TextPaint().apply {
        // Without a font name the paint keeps its default typeface. An unknown name falls back to
        // the default annotation font.
        fontName?.let { fontName ->
            Modules.getSystemFontManager().getFontByName(fontName).let { font ->
                typeface = if (font?.defaultTypeface != null) {
                    font.defaultTypeface
                } else {
                    Modules.getSystemFontManager().defaultAnnotationFont.blockingGet().defaultTypeface
                }
            }
        }
        // Inside apply, a bare textSize would be the paint's own, so the annotation's text size is
        // read through the receiver label.
        textSize = this@getContentsSize.textSize
        isAntiAlias = true
    }

    // Measure the text.
    val textLayout = getTextLayout(
        contents ?: "",
        textPaint,
        maxWidth.toInt()
    )

    var height = 0f

    val isMultiline = textLayout.lineCount > 1
    if (isMultiline) {
        // The multi-line height comes from line positions, which include the line spacing. A
        // single line uses the font metrics instead, where top is negative, hence abs.
        height = textLayout.getLineBottom(textLayout.lineCount - 1) - textLayout.getLineTop(0).toFloat()
    } else {
        val top = abs(textPaint.fontMetrics.top)
        val bottom = textPaint.fontMetrics.bottom
        height = top + bottom
    }

    // We compute the width from the longest line length.
    var width = textLayout.getLineRight(0) - textLayout.getLineLeft(0)
    for (i in 1 until textLayout.lineCount) {
        val lineWidth = textLayout.getLineRight(i) - textLayout.getLineLeft(i)
        width = max(width, lineWidth)
    }

    // Padding on both sides between the text and the bbox.
    val padding = getPadding() * 2
    // Extra top padding added for multi-line text.
    val coreTopPadding = getCoreTopPadding(isMultiline, textLayout.getLineBottom(0).toFloat(), textSize)

    // Adds 10% of the text size to the width. Example: textSize 20 and borderWidth 2 give a
    // per-side padding of 3 + 1 = 4, so width + 8 + 2.
    return Size(width + padding + (textSize * 0.1f), height + padding + coreTopPadding)
}

/**
 * Returns a text layout used to lay out the text.
 */
fun FreeTextAnnotation.getTextLayout(
    contents: CharSequence,
    textPaint: TextPaint,
    maxWidth: Int
): DynamicLayout {
    // Both branches use the same alignment, spacing multiplier and no font padding. max(1,
    // maxWidth) keeps the layout width positive when the available width is zero or negative. A
    // default maxWidth of Float.MAX_VALUE saturates to Int.MAX_VALUE in toInt().
    return if (Build.VERSION.SDK_INT >= 28) {
        DynamicLayout.Builder
            .obtain(
                contents,
                textPaint,
                max(1, maxWidth)
            )
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setTextDirection(TextDirectionHeuristics.LTR)
            .setLineSpacing(0f, getCoreLineHeightFactor(this))
            .setIncludePad(false)
            .setUseLineSpacingFromFallbacks(true)
            .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
            .setJustificationMode(Layout.JUSTIFICATION_MODE_NONE)
            .setEllipsize(null)
            .build()
    } else {
        @Suppress("DEPRECATION")
        DynamicLayout(
            contents,
            textPaint,
            max(1, maxWidth),
            Layout.Alignment.ALIGN_NORMAL,
            getCoreLineHeightFactor(this),
            0f,
            false
        )
    }
}

/**
 * Returns the extra top padding of the text: 5 for multi-line text, 0 otherwise.
 */
fun getCoreTopPadding(isMultiline: Boolean, lineHeight: Float, fontSize: Float): Float {
    return when {
        isMultiline -> 5f
        else -> 0f
    }
}

/**
 * Returns the padding around the text.
 */
fun FreeTextAnnotation.getPadding(): Float = getFreeTextPadding(borderWidth)

/**
 * Returns the real text box rect (text box rect without paddings).
 */
fun FreeTextAnnotation.getTextBoxRect(reuseBbox: RectF): RectF {
    val insets = textInsets
    val bbox = getBoundingBox(reuseBbox)

    // PDF coordinates grow upward (top > bottom), so the top inset is subtracted and the bottom
    // inset added.
    return RectF(
        bbox.left + insets.left,
        bbox.top - insets.top,
        bbox.right - insets.right,
        bbox.bottom + insets.bottom
    )
}

/**
 * Returns the real text box size (text box size without paddings).
 */
fun FreeTextAnnotation.getTextBoxSize(reuseBbox: RectF): Size {
    val bbox = getBoundingBox(reuseBbox)
    val insets = textInsets
    // Sorting makes width() and height() non-negative even though the bbox has top > bottom.
    bbox.sort()

    val width = bbox.width() - (insets.left + insets.right)
    val height = bbox.height() - (insets.top + insets.bottom)

    return Size(width, height)
}

/**
 * Positions the callout point in place and adjusts the textbox.
 */
fun FreeTextAnnotation.positionCallOutPoints() {
    if (callOutPoints.isEmpty()) {
        return
    }

    // Calculate up-to-date the Call out points based on the center of the text box rect.
    val points = callOutPoints

    // Calculate position of textbox rect.
    val textBoxRect = getTextBoxRect(RectF())
    val textBoxCenter = PointF(textBoxRect.centerX(), textBoxRect.centerY())

    val endPoint = points[0]

    val kneePoint: PointF?
    val origin: PointF
    // The end point is always index 0. With three points the middle one is the knee, otherwise
    // index 1 is the origin, so at least two points are expected.
    if (points.size == 3) {
        kneePoint = points[1]
        origin = points[2]
    } else {
        kneePoint = null
        origin = points[1]
    }

    // Figure out the most appropriate position between the text box and the end point.
    // One of the 4 following options.
    val angle = (Math.toDegrees(atan2((endPoint.y - textBoxCenter.y).toDouble(), (endPoint.x - textBoxCenter.x).toDouble())) + 360.0) % 360

    if (angle > 45 && angle <= 135) {
        // Top.
        origin.set(textBoxCenter.x, textBoxRect.top)
        // Puts the knee halfway between origin and end point vertically. Example: origin.y 100,
        // endPoint.y 200 gives 150.
        kneePoint?.set(origin.x, origin.y - (origin.y - endPoint.y) / 2)
    } else if (angle > 135 && angle <= 225) {
        // Left.
        origin.set(textBoxRect.left, textBoxCenter.y)
        kneePoint?.set(origin.x - (origin.x - endPoint.x) / 2, origin.y)
    } else if (angle > 225 && angle <= 315) {
        // Bottom.
        origin.set(textBoxCenter.x, textBoxRect.bottom)
        kneePoint?.set(origin.x, origin.y - (origin.y - endPoint.y) / 2)
    } else {
        // Right.
        origin.set(textBoxRect.right, textBoxCenter.y)
        kneePoint?.set(origin.x - (origin.x - endPoint.x) / 2, origin.y)
    }

    // Compute final bbox with padding that reaches the end point in the real text box.
    // Begins with the real textbox and extends it to fit the padding around the specified
    // end point in the direction it's specified from.
    val endPadding = 15f + getFreeTextMargin(borderWidth)
    // Each side grows only as far as the end point plus padding lies outside the text box, and
    // max(…, 0) keeps the insets non-negative. Example: borderWidth 2 gives margin 3 and
    // endPadding 18; left 100 and endPoint.x 50 give 100 - 32 = 68.
    val endPaddingLeft = max(textBoxRect.left - (endPoint.x - endPadding), 0f)
    val endPaddingTop = max(endPoint.y + endPadding - textBoxRect.top, 0f)
    val endPaddingRight = max(endPoint.x + endPadding - textBoxRect.right, 0f)
    val endPaddingBottom = max(textBoxRect.bottom - (endPoint.y - endPadding), 0f)

    val bbox = RectF(
        textBoxRect.left - endPaddingLeft,
        textBoxRect.top + endPaddingTop,
        textBoxRect.right + endPaddingRight,
        textBoxRect.bottom - endPaddingBottom
    )

    // Set the bbox and adjust the callout point to be in the correct place in relation to the textbox.
    boundingBox = bbox
    // Insets here are ordered top, left, bottom, right.
    textInsets = EdgeInsets(endPaddingTop, endPaddingLeft, endPaddingBottom, endPaddingRight)
    // The points were modified in place above; this writes them back through the property.
    callOutPoints = points
}

/**
 * Rotates the freetext callout annotation (can only be rotated by 90 degree steps) and repositions its callout points accordingly.
 */
fun FreeTextAnnotation.rotateCallout(rotation: Int) {
    // Rotation is only supported for callout annotations.
    if (intent != FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        return
    }

    // Kotlin's % keeps the dividend's sign, so negative multiples such as -90 also pass.
    if (rotation % 90 != 0) {
        throw IllegalArgumentException("Callout annotations can only be rotated in 90\u00b0 increments.")
    }

    // Nothing to do here.
    if (this.rotation == rotation) {
        return
    }

    // Normalizes the turn to 0..359. Example: from 270 to 0 gives (0 - 270 + 360) % 360 = 90.
    val rotationAmount = (rotation - this.rotation + 360) % 360
    val textInsets = textInsets

    // Rotate the bbox.
    val origBBox = RectF()
    val origTextBoxRect = getTextBoxRect(origBBox)
    val rotatedTextBBox = RectF()
    Matrix().let { matrix ->
        matrix.setRotate(rotationAmount.toFloat(), origTextBoxRect.centerX(), origTextBoxRect.centerY())
        // mapRect produces a sorted rect with top <= bottom, so the flip below restores the PDF
        // convention of top above bottom.
        matrix.mapRect(rotatedTextBBox, origTextBoxRect)

        // Flip the mapped rect so that top is greater than bottom.
        if (rotatedTextBBox.bottom > rotatedTextBBox.top) {
            rotatedTextBBox.bottom.let { bottom ->
                rotatedTextBBox.bottom = rotatedTextBBox.top
                rotatedTextBBox.top = bottom
            }
        }
    }

    // Restore insets.
    // Sides without an inset follow the rotated text box, other sides keep enclosing it.
    origBBox.left = if (textInsets.left.toInt() == 0) rotatedTextBBox.left else min(origBBox.left, rotatedTextBBox.left)
    // toInt() truncates, so any inset below 1 counts as no inset on that side.
    origBBox.right = if (textInsets.right.toInt() == 0) rotatedTextBBox.right else max(origBBox.right, rotatedTextBBox.right)
    origBBox.top = if (textInsets.top.toInt() == 0) rotatedTextBBox.top else max(origBBox.top, rotatedTextBBox.top)
    origBBox.bottom = if (textInsets.bottom.toInt() == 0) rotatedTextBBox.bottom else min(origBBox.bottom, rotatedTextBBox.bottom)

    boundingBox = origBBox
    // Adjust the insets relative to the rotated text box inside the final bbox.
    this.textInsets = EdgeInsets(abs(origBBox.top - rotatedTextBBox.top), abs(rotatedTextBBox.left - origBBox.left), abs(rotatedTextBBox.bottom - origBBox.bottom), abs(origBBox.right - rotatedTextBBox.right))

    // The text box has moved, so the callout points are placed again against it.
    positionCallOutPoints()
}

/**
 * Resize the annotation to fit text according to the provided configuration.
 */
fun FreeTextAnnotation.resizeAnnotationToFitText(
    pageSize: Size,
    widthScaleMode: FreeTextAnnotationUtils.ScaleMode,
    heightScaleMode: FreeTextAnnotationUtils.ScaleMode,
    paint: TextPaint? = null
) {
    // With both dimensions fixed, nothing can change.
    if (widthScaleMode == FreeTextAnnotationUtils.ScaleMode.FIXED &&
        heightScaleMode == FreeTextAnnotationUtils.ScaleMode.FIXED
    ) {
        return
    }

    val currentBoundingBox = boundingBox

    // At 90 or 270 degrees the text runs along the page height.
    val effectivePageWidth = if (rotation == 90 || rotation == 270) {
        pageSize.height
    } else {
        pageSize.width
    }

    val insetsSize = if (rotation == 90 || rotation == 270) {
        textInsets.top + textInsets.bottom
    } else {
        textInsets.left + textInsets.right
    }
    val totalInsetWidth = getPadding() * 2 + insetsSize

    val availableTextWidth = if (widthScaleMode == FreeTextAnnotationUtils.ScaleMode.FIXED) {
        currentBoundingBox.width() - totalInsetWidth
    } else {
        (effectivePageWidth - totalInsetWidth)
    }

    // Measure the contents within the available width.
    val textSize = getContentsSize(availableTextWidth, paint)

    var calculatedSizeWidth = calculateSize(widthScaleMode, textSize.width, currentBoundingBox.width())
    // The result never exceeds the page dimension, whatever the scale mode.
    calculatedSizeWidth = min(pageSize.width, calculatedSizeWidth)

    var calculatedSizeHeight = calculateSize(heightScaleMode, textSize.height, currentBoundingBox.height())
    calculatedSizeHeight = min(pageSize.height, calculatedSizeHeight)

    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        applyFinalBoundsForCallout(calculatedSizeWidth, calculatedSizeHeight, currentBoundingBox, pageSize)
    } else {
        applyFinalBoundsForFreetext(calculatedSizeWidth, calculatedSizeHeight, currentBoundingBox, pageSize)
    }
}

private fun FreeTextAnnotation.applyFinalBoundsForCallout(
    newContentWidth: Float,
    newContentHeight: Float,
    currentBoundingBox: RectF,
    pageSize: Size
) {
    val insets = textInsets

    val calloutWidth: Float
    val calloutHeight: Float
    val isRotated = rotation == 90 || rotation == 270
    if (isRotated) {
        // At 90 or 270 degrees the content width lies along the bbox height, so the two are
        // swapped.
        calloutWidth = newContentHeight + insets.left + insets.right
        calloutHeight = newContentWidth + insets.top + insets.bottom
    } else {
        calloutWidth = newContentWidth + insets.left + insets.right
        calloutHeight = newContentHeight + insets.top + insets.bottom
    }

    // Update bbox keeping it within the page.
    boundingBox = calculateBoundsFittingInPage(calloutWidth, calloutHeight, currentBoundingBox, pageSize)
}

private fun FreeTextAnnotation.applyFinalBoundsForFreetext(
    newContentWidth: Float,
    newContentHeight: Float,
    currentBoundingBox: RectF,
    pageSize: Size
) {
    // Let the annotation compute its bounds for the new content size, then fit them into the page
    // and shift them right if they extend past the left page edge.
    setContentSize(RectF(0f, newContentHeight, newContentWidth, 0f), false)

    adjustBoundsForRotation()

    val newBoundingBox = calculateBoundsFittingInPage(boundingBox.width(), boundingBox.height(), currentBoundingBox, pageSize)

    // Shifts the whole box right by the overflow, keeping its width.
    if (newBoundingBox.left < 0) {
        val offsetX = -newBoundingBox.left
        newBoundingBox.left += offsetX
        newBoundingBox.right += offsetX
    }

    boundingBox = newBoundingBox
}

/**
 * Calculates new bounds of an annotation while keeping the bounds on page. Moves right or top fields depending on the page width constraint.
 */
private fun calculateBoundsFittingInPage(newWidth: Float, newHeight: Float, annotationBounds: RectF, pageSize: Size): RectF {
    val left: Float
    val right: Float
    // When growing rightward would pass the page edge, the right edge stays and the box grows
    // leftward. Left may then become negative.
    if (annotationBounds.left + newWidth > pageSize.width) {
        // Fits only on the left side - out of bounds on right.
        right = annotationBounds.right
        left = right - newWidth
    } else {
        // Change right as needed.
        left = annotationBounds.left
        right = left + newWidth
    }

    val top: Float
    val bottom: Float
    // The page origin is at the bottom. If the box would dip below 0, it is pinned to the bottom
    // edge with bottom 0 and top equal to the height.
    if (annotationBounds.top - abs(newHeight) < 0) {
        // Out of bounds at the bottom, place it on the bottom page edge.
        top = abs(newHeight)
        bottom = 0f
    } else {
        top = annotationBounds.top
        bottom = top - abs(newHeight)
    }

    return RectF(left, top, right, bottom)
}

/**
 * Calculates an individual dimension depending on scale mode provided.
 */
private fun calculateSize(scaleMode: FreeTextAnnotationUtils.ScaleMode, newSize: Float, originalSize: Float): Float {
    var calculatedSize = newSize

    when (scaleMode) {
        FreeTextAnnotationUtils.ScaleMode.FIXED -> {
            calculatedSize = originalSize
        }
        FreeTextAnnotationUtils.ScaleMode.EXPAND -> {
            // EXPAND only grows: measured 50 against an original of 80 keeps 80. SCALE uses the
            // measured size as is.
            calculatedSize = max(calculatedSize, abs(originalSize))
        }
        FreeTextAnnotationUtils.ScaleMode.SCALE -> {
        }
    }
    return calculatedSize
}

/**
 * Resizes the annotation to fit its text following the configuration in the provided registry (can be used in on model updated listener).
 */
fun FreeTextAnnotation.updateFollowingConfiguration(
    annotationConfigurationRegistry: AnnotationConfigurationRegistry,
    pageSize: Size,
    paint: TextPaint? = null
) {
    var scaleModeVertical = FreeTextAnnotationUtils.ScaleMode.FIXED
    var scaleModeHorizontal = FreeTextAnnotationUtils.ScaleMode.FIXED

    val configuration = annotationConfigurationRegistry.get(
        type,
        FreeTextAnnotationConfiguration::class.java
    )

    // Callouts always rescale in both directions, whatever the configuration says. Otherwise only
    // enabled directions switch from FIXED to SCALE.
    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        scaleModeHorizontal = FreeTextAnnotationUtils.ScaleMode.SCALE
        scaleModeVertical = FreeTextAnnotationUtils.ScaleMode.SCALE
    } else if (configuration != null) {
        scaleModeHorizontal = if (configuration.isHorizontalResizingEnabled) FreeTextAnnotationUtils.ScaleMode.SCALE else scaleModeHorizontal
        scaleModeVertical = if (configuration.isVerticalResizingEnabled) FreeTextAnnotationUtils.ScaleMode.SCALE else scaleModeVertical
    }

    resizeAnnotationToFitText(pageSize, scaleModeHorizontal, scaleModeVertical, paint)

    // After the resize, the callout points must follow the new text box.
    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        positionCallOutPoints()
    }
}

/**
 * Returns the margin of a modifiable FreeTextAnnotation with the given border width.
 */
fun getFreeTextMargin(borderWidth: Float) = max(borderWidth, 1.0f) * 1.5f

/**
 * Returns the padding size of a modifiable FreeTextAnnotation with the given border width (margin + half the border size).
 */
private fun getFreeTextPadding(borderWidth: Float) = getFreeTextMargin(borderWidth) + borderWidth / 2f

/**
 * Returns the minimal dimension of a modifiable FreeTextAnnotation, based on the text size and the padding on both sides.
 */
fun getMinimalFreeTextSize(borderWidth: Float, textSize: Float) = textSize + 2 * getFreeTextPadding(borderWidth)

/**
 * Returns the line spacing multiplier of the native annotation, corrected for core's rendering,
 * or 1 if there is none.
 */
fun getCoreLineHeightFactor(annotation: Annotation): Float {
    // Example: a native factor of 1.5 gives 1.29. With no native annotation or factor, 1 is
    // returned.
    return (annotation.internal?.nativeAnnotation?.lineHeightFactor?.toFloat()?.times(0.86f)) ?: 1.0f
}
