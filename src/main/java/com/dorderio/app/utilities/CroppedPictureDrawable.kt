/*
 * Draws a picture through SharpDrawable and, when a crop area is set, scales the canvas before
 * each draw using ImageTransformer.computeCropScale. setCropArea stores the area and invalidates
 * the drawable, so the next draw picks it up.
 */
package com.dorderio.app.utilities

import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.Rect
import android.graphics.RectF
import com.pixplicity.sharp.SharpDrawable

class CroppedPictureDrawable(picture: Picture) : SharpDrawable(picture) {

    /**
     * Passed back into computeCropScale as its result container, so after the first draw the same
     * object is updated rather than a new one being made.
     */
    private var cropScale: ImageTransformer.CropTransformation? = null
    private var cropArea: RectF? = null

    override fun onBeforeScaleAndDraw(canvas: Canvas, picture: Picture, bounds: Rect) {
        cropArea?.also { cropArea ->
            cropScale = ImageTransformer.computeCropScale(
                bounds.width(),
                bounds.height(),
                picture.width.toFloat(),
                picture.height.toFloat(),
                cropArea,
                cropScale
            ).apply {
                // An identity scale is skipped, so uncropped draws leave the canvas untouched.
                if (scaleX != 1f || scaleY != 1f)
                    canvas.scale(scaleX, scaleY, pivotX, pivotY)
            }
        }
    }

    fun setCropArea(area: Rect?) {
        if (area == null)
            // A null area turns cropping off, so later draws are not scaled.
            this.cropArea = null
        else {
            if (this.cropArea == null)
                // The RectF is made once, then overwritten in place on later calls.
                this.cropArea = RectF(area)
            else
                this.cropArea!!.set(area)
        }

        invalidateSelf()
    }
}
