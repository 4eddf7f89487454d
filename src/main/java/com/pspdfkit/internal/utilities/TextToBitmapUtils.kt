/*
 * Renders one line of text into a tightly sized ARGB bitmap. The negated ascent sets the baseline,
 * the measured width rounded to the nearest pixel (at least 1) sets the width, and baseline plus
 * descent sets the height.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.annotation.FloatRange

fun textAsBitmap(
  text: String,
  textSize: Float,
  textColor: Int,
  font: Typeface,
  @FloatRange(from = 0.0, to = 1.0) textAlpha: Float
): Bitmap {
  require(textAlpha in 0.0..1.0) { "TextToBitmapUtils: Text alpha must be between 0 and 1." }

  val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  paint.textSize = textSize
  paint.color = textColor
  paint.typeface = font
  // For example, 0.5 gives 127.
  paint.alpha = (textAlpha * 255).toInt() // Convert alpha to an integer value (0-255)
  val baseline = -paint.ascent() // ascent() is negative
  val width = (paint.measureText(text) + 0.5f).toInt() // round
  val height = (baseline + paint.descent() + 0.5f).toInt()
  val image = Bitmap.createBitmap(width.coerceAtLeast(1), height, Bitmap.Config.ARGB_8888)
  val canvas = Canvas(image)
  canvas.drawText(text, 0f, baseline, paint)
  return image
}
