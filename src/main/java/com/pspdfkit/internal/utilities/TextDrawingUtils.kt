/*
 * Picks a font size from an ascending list so that text drawn with a given paint fits inside a
 * width and height box. A binary search over the list lays the text out at each candidate size.
 * Width is taken from the widest wrapped line when multiline, or from the single-line desired
 * width otherwise. Height comes from a BoringLayout for simple single-line text, or else from the
 * StaticLayout. Unless size-to-fit is requested, the result is never below a fixed minimum index.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Paint
import android.os.Build
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.max
import kotlin.math.min

object TextDrawingUtils {
  @JvmField
  val FONT_SIZE_STEPS =
      floatArrayOf(
          1f, 2f, 3f, 4f, 6f, 8f, 9f, 10f, 12f, 14f, 16f, 18f, 20f, 25f, 30f, 35f, 40f, 45f, 50f, 55f, 60f,
          70f, 80f, 90f, 100f, 110f, 120f, 130f, 144f
      )

  private const val MINIMUM_SIZE_INDEX = 3 // index 3 == 4f point font size in FONT_SIZE_STEPS

  @JvmStatic
  @JvmOverloads
  fun calculateFittedTextSize(
      text: String,
      paint: Paint,
      maxWidth: Float,
      maxHeight: Float,
      isMultiLine: Boolean = false,
      isSizeToFit: Boolean = false,
      useSmallerFontsForMultiline: Boolean = true,
      fontSizes: FloatArray = FONT_SIZE_STEPS
  ): Float {
    // Non-positive bounds return 0 at once rather than any entry of the list.
    if (maxWidth <= 0f || maxHeight <= 0f) return 0f

    // Make a binary search on the textSize array.
    // This way, we limit the max number of iterations to log2(n).
    var textSizeIndex = 0
    var left = 0
    // Multiline text with smaller fonts searches only the first quarter of the list; with the 29
    // default sizes that is 29 / 4 = 7 entries, so 9f is the largest possible result.
    val steps = if (isMultiLine && useSmallerFontsForMultiline) fontSizes.size / 4 else fontSizes.size
    var right = steps - 1
    var mid = steps / 2
    // Sizes are set on a copy, so the caller's paint keeps its own text size.
    val paintCopy = TextPaint(paint)

    while (left <= right) {
      paintCopy.textSize = fontSizes[mid]
      val staticLayout = createStaticLayout(text, paintCopy, maxWidth)

      val textWidth =
          if (isMultiLine) {
            min(
                maxWidth,
                (0 until staticLayout.lineCount)
                    .map { staticLayout.getLineWidth(it) }
                    .maxOrNull()!!
            )
          } else {
            Layout.getDesiredWidth(text, paintCopy)
          }
      val boringLayout = BoringLayout.isBoring(text, paintCopy)
      val textHeight =
          if (!isMultiLine && boringLayout != null) {
            val layout =
                BoringLayout(
                    text,
                    paintCopy,
                    maxWidth.toInt(),
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    1f,
                    boringLayout,
                    false
                )
            layout.height
          } else {
            staticLayout.height
          }

      // Larger than allowed, adjust the right to mid - 1.
      if (textWidth > maxWidth || textHeight > maxHeight) {
        right = mid - 1
        mid = (left + right) / 2
      }
      // Fits, remember it and adjust the left to mid + 1.
      else {
        // If no size fits, textSizeIndex stays 0 and the first entry (or the minimum index) is
        // returned.
        textSizeIndex = mid
        left = mid + 1
        mid = (left + right) / 2
      }
    }

    return if (isSizeToFit) {
      fontSizes[textSizeIndex]
    } else {
      // A best fit of 2f at index 1 is raised to 4f at index 3, whether or not 4f fits the box.
      fontSizes[max(textSizeIndex, MINIMUM_SIZE_INDEX)]
    }
  }

  /**
   * Builds a left-aligned layout that wraps at the width truncated to whole pixels, using the
   * builder on API 23 and later and the constructor before that, each time with a fresh copy of
   * the paint.
   */
  private fun createStaticLayout(
      text: String,
      textPaint: Paint,
      maxWidth: Float
  ): StaticLayout {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val builder =
          StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(textPaint), maxWidth.toInt())
      builder.build()
    } else {
      StaticLayout(
          text,
          0,
          text.length,
          TextPaint(textPaint),
          maxWidth.toInt(),
          Layout.Alignment.ALIGN_NORMAL,
          1f,
          1f,
          false
      )
    }
  }
}
