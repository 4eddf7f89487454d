/*
 * Checks drawing helpers against Robolectric's legacy canvas. RecordingCanvas captures circle
 * radii with copies of their paints, plus two-argument scale calls. Scaling about a pivot does not
 * reach that override, so pivotScale reads the shadow canvas's own scale fields by reflection. The
 * tests cover the SVG crop drawable, CircleBorderDrawable states and radii, ImageTransformer
 * matrices, RoundedTransformation output sizes, and DateTimeMillisecondsKeyListener filtering.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.pixplicity.sharp.Sharp
import java.util.Locale
import android.text.SpannableStringBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas

@RunWith(RobolectricTestRunner::class)
class DrawingHelpersTest {
    /** The last scale about a pivot on [canvas], as Robolectric's canvas keeps it. */
    private fun pivotScale(canvas: Canvas): Pair<Float, Float> =
        Shadow.extract<ShadowLegacyCanvas>(canvas).let { shadow ->
            fun field(name: String) = ShadowLegacyCanvas::class.java.getDeclaredField(name).apply { isAccessible = true }.getFloat(shadow)
            // The fields are private to the shadow, so they are made accessible before reading.
            field("scaleX") to field("scaleY")
        }

    /** Records the circles drawn and the plain scales applied, as the drawables call them. */
    private class RecordingCanvas : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
        /**
         * Each entry is a radius paired with a copy of the paint used for it.
         */
        val circles = mutableListOf<Pair<Float, Paint>>()
        val scales = mutableListOf<Pair<Float, Float>>()
        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
            // The paint is copied because the drawable may change the same Paint object between
            // draw calls.
            circles += radius to Paint(paint)
        }
        override fun scale(sx: Float, sy: Float) {
            scales += sx to sy
        }
    }

    /**
     * Maps one point through the matrix: mapPoints overwrites the array in place, and the result
     * is read back out of it.
     */
    private fun ImageTransformer.map(matrix: android.graphics.Matrix, x: Float, y: Float): PointF =
        floatArrayOf(x, y).also { matrix.mapPoints(it) }.let { PointF(it[0], it[1]) }

    @Test
    fun svgCropDrawableTakesTheViewBoxAndZoomsIntoTheCropArea() {
        val svg = """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 200 100">
            <rect x="10" y="20" width="50" height="30" fill="#f00"/><defs><circle r="500"/></defs></svg>"""
        val sharpPicture = Sharp.loadString(svg).sharpPicture
        // The limits are the rect's bounds: 10 + 50 = 60 and 20 + 30 = 50. The circle inside defs,
        // with r = 500, is not counted.
        assertEquals(RectF(10f, 20f, 60f, 50f), sharpPicture.limits)

        val drawable = sharpPicture.cropDrawable() as CroppedPictureDrawable
        // The bounds come from the viewBox, 200 × 100, not from the limits.
        assertEquals(Rect(0, 0, 200, 100), drawable.bounds)

        val uncropped = RecordingCanvas().also { drawable.draw(it) }
        assertEquals(listOf(1f to 1f), uncropped.scales)
        // Without a crop, no pivot scale of 2 by 1 is applied.
        assertNotEquals(2f to 1f, pivotScale(uncropped))

        // the left half of the picture fills the drawable: twice as wide
        drawable.setCropArea(Rect(0, 0, 100, 100))
        val cropped = RecordingCanvas().also { drawable.draw(it) }
        // A crop 100 wide out of 200 gives an x scale of 200 / 100 = 2. The full height gives a y
        // scale of 100 / 100 = 1.
        assertEquals(2f to 1f, pivotScale(cropped))
        assertEquals(listOf(1f to 1f), cropped.scales)
    }

    @Test
    fun circleBorderDrawsOutlineFillAndRingAndGraysOutWhenDisabled() {
        val density = android.content.res.Resources.getSystem().displayMetrics.density
        val drawable = CircleBorderDrawable.createFilled(Color.BLACK, Color.RED)
        drawable.setBounds(0, 0, 40, 40)
        // The enabled state is already in effect, so setting it changes nothing and setState
        // returns false.
        assertTrue(drawable.setState(intArrayOf(android.R.attr.state_enabled)).not())

        val enabled = RecordingCanvas().also { drawable.draw(it) }
        // Three circles in draw order. At density 1, the radii would be 7, 8 and 10.
        assertEquals(listOf(8 * density - 1f, 8 * density, 10 * density), enabled.circles.map { it.first })
        assertEquals(Color.WHITE, enabled.circles[0].second.color)
        // An opaque fill is drawn without a shader.
        assertNull(enabled.circles[1].second.shader)

        // An empty state set means disabled, which changes the look, so the first call returns
        // true and the repeat returns false.
        assertTrue(drawable.setState(intArrayOf()))
        assertFalse(drawable.setState(intArrayOf()))
        val disabled = RecordingCanvas().also { drawable.draw(it) }
        // The first circle turns gray when disabled.
        assertEquals(Color.GRAY, disabled.circles[0].second.color)
    }

    @Test
    fun translucentFillIsDrawnOverACheckerboardAndNoRingWithoutBorderRadius() {
        // 0x80 is half alpha, so the red fill is translucent.
        val drawable = CircleBorderDrawable.createCustom(Color.BLACK, 0x80FF0000.toInt(), 8f, 0f, 1f)
        drawable.setBounds(0, 0, 40, 40)
        val canvas = RecordingCanvas().also { drawable.draw(it) }
        // Only two circles are drawn, without the ring. The second one's shader is the
        // checkerboard.
        assertEquals(2, canvas.circles.size)
        assertNotNull(canvas.circles[1].second.shader)
    }

    @Test
    fun imageTransformerScalesTheCropToTheViewThenFlips() {
        val matrix = ImageTransformer.setSourceAndCropInt(1000, 1000, 250, 250, 750, 750).computeMatrix(200, 200)
        // The points (50,50) and (100,100) land at (0,0) and (100,100): a slope of 2 with an
        // offset of −100.
        assertEquals(PointF(0f, 0f), ImageTransformer.map(matrix, 50f, 50f))
        assertEquals(PointF(100f, 100f), ImageTransformer.map(matrix, 100f, 100f))

        val flipped = ImageTransformer.setSourceAndCropInt(1000, 1000, 0, 0, 0, 0).setFlip(true, false).computeMatrix(200, 200)
        // A horizontal flip in a 200-wide view sends x = 0 to 200 and leaves y at 30.
        assertEquals(PointF(200f, 30f), ImageTransformer.map(flipped, 0f, 30f))
    }

    @Test
    fun imageTransformerNormalisesNegativeRotation() {
        val quarter = ImageTransformer.setSourceAndCropInt(400, 400, 0, 0, 0, 0).setRotation(-270f).computeMatrix(400, 400)
        // -270° is 90° clockwise about the view centre
        assertEquals(PointF(400f, 0f), ImageTransformer.map(quarter, 0f, 0f))
    }

    @Test
    fun roundedTransformationScalesUpToCoverBothTargets() {
        val source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        // Covering 200 × 200 from 100 × 50 needs a factor of max(200/100, 200/50) = 4, which gives
        // 400 × 200.
        val output = RoundedTransformation(10, 200f, 200f, 4).transform(source)
        assertEquals(400 to 200, output.width to output.height)
        // The transform recycles its input bitmap.
        assertTrue(source.isRecycled)

        val same = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        // Without target sizes, the source's size is kept.
        assertEquals(100 to 50, RoundedTransformation(10).transform(same).let { it.width to it.height })
    }

    @Test
    fun dateTimeListenerAcceptsDecimalSeparatorsButNoAmPm() {
        val listener = DateTimeMillisecondsKeyListener.forLocale(Locale.GERMANY)
        // The listener is cached per locale, so the same instance comes back.
        assertSame(listener, DateTimeMillisecondsKeyListener.forLocale(Locale.GERMANY))
        val typed = "12:30.5,7 pm"
        // Both '.' and ',' are kept as separators, along with the digits, ':' and the space. The
        // letters "pm" are dropped.
        assertEquals("12:30.5,7 ", listener.filter(typed, 0, typed.length, SpannableStringBuilder(), 0, 0).toString())
    }
}
