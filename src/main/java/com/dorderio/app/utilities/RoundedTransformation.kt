/*
 * Picasso transformation that redraws a bitmap with rounded corners, optionally rescaled so the
 * result reaches at least scaledWidth by scaledHeight at the source aspect ratio. For example, a
 * 200×100 source with scaledWidth 400 and scaledHeight 0 gives scale 2 and a 400×200 output.
 * Margin 10 and radius 20 are divided to 5 and 10 in source units, and the canvas scale restores
 * them to 10 and 20 px.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.dorderio.core.util.ErrorReporter
import com.squareup.picasso.Transformation
import java.util.concurrent.CancellationException
import kotlin.math.max

class RoundedTransformation @JvmOverloads constructor(private val radius: Int,
                                                      private val scaledWidth: Float = 0f, private val scaledHeight: Float = 0f,
                                                      private val margin: Int = 0) : Transformation {

    /**
     * Every constructor parameter is part of the key, so differently configured instances produce
     * separate cache entries.
     */
    override fun key() = "rounded_r${radius}_sw${scaledWidth}_sh_${scaledHeight}_m$margin"

    override fun transform(source: Bitmap): Bitmap {
        try {
            val paint = Paint()
            paint.isAntiAlias = true

            val scale = if (scaledWidth > 0f || scaledHeight > 0f)
                max(scaledWidth / source.width, scaledHeight / source.height)
            else
                1f

            // Bitmap filtering is enabled only when enlarging.
            if (scale > 1f)
                paint.isFilterBitmap = true

            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

            val output = Bitmap.createBitmap((source.width * scale).toInt(), (source.height * scale).toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            if (scale != 1f)
                canvas.scale(scale, scale)

            val borderMargin = margin / scale
            val radius = radius / scale
            canvas.drawRoundRect(RectF(borderMargin, borderMargin, source.width - borderMargin, source.height - borderMargin), radius, radius, paint)

            // Picasso expects transform to recycle the input whenever it returns a different
            // bitmap.
            if (!source.equals(output)) {
                source.recycle()
            }

            return output
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            ErrorReporter.logException(6, t)
            return source
        }
    }
}
