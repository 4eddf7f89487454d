package com.dorderio.app.utilities

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.TextureView

/**
 *
 * Computes a matrix for a TextureView representing 0
 * or more transformations:
 *  -  actual size of the source
 *  -  crop
 *  -  rotation
 *  -  flip
 *
 * Set up with [setSourceAndCropInt] and friends, then [setFlip]/[setRotation], then [applyToTextureView].
 */
object ImageTransformer {
    /**
     * Output sizes are the source sizes after a 90° or 270° swap. They are written only by
     * computeMatrix and read by computeCropScale's defaults.
     */
    private var sourceWidth = 0f
    private var outputWidth = 0f

    private var sourceHeight = 0f
    private var outputHeight = 0f

    private var flipHorizontally = false
    private var flipVertically = false

    private var rotation = 0f

    private var defaultMatrix = Matrix()
    private var defaultCropScale = CropTransformation()

    data class CropTransformation(
        var scaleX: Float = 1f,
        var scaleY: Float = 1f,
        var pivotX: Float = 0f,
        var pivotY: Float = 0f
    )

    private var cropRect = RectF(0f, 0f, 0f, 0f)
    private var mappedRect = RectF(0f, 0f, 0f, 0f)

    /**
     * Resets flip and rotation, so call setFlip/setRotation after this. Negative sizes clamp to 0,
     * and a zero size later falls back to the view size.
     */
    fun setSourceAndCrop(width: Float, height: Float, cropLeft: Float, cropTop: Float, cropRight: Float, cropBottom: Float): ImageTransformer = apply {
        cropRect.set(cropLeft, cropTop, cropRight, cropBottom)
        sourceWidth = width.coerceAtLeast(0f)
        sourceHeight = height.coerceAtLeast(0f)
        flipHorizontally = false
        flipVertically = false
        setRotation(0f)
    }

    fun setSourceWithRectF(width: Float, height: Float, cropArea: RectF) =
        setSourceAndCrop(width, height, cropArea.left, cropArea.top, cropArea.right, cropArea.bottom)

    fun setSourceAndCropInt(width: Int, height: Int, cropLeft: Int, cropTop: Int, cropRight: Int, cropBottom: Int) =
        setSourceAndCrop(width.toFloat(), height.toFloat(), cropLeft.toFloat(), cropTop.toFloat(), cropRight.toFloat(), cropBottom.toFloat())

    fun setSourceWithRect(width: Int, height: Int, cropArea: Rect) =
        setSourceAndCropInt(width, height, cropArea.left, cropArea.top, cropArea.right, cropArea.bottom)

    fun setFlip(horizontally: Boolean, vertically: Boolean) = apply {
        flipHorizontally = horizontally
        flipVertically = vertically
    }

    /**
     * Normalizes the rotation into the range [0, 360).
     */
    fun setRotation(rotation: Float) = apply {
        // Any float is accepted. For example, -450 becomes -90 and then 270 after the loop.
        this.rotation = rotation

        while (this.rotation < 0)
            this.rotation += 360

        // Handles values of 360 and above: 720 becomes 0.
        this.rotation %= 360
    }

    fun setRotationDegrees(rotation: Int) = setRotation(rotation.toFloat())

    /**
     * Simplified crop scale calculator.
     *
     * @param targetWidth     The width of the view to have content fit into.
     * @param targetHeight    The height of the view to have content fit into.
     * @param sourceWidth     The width of the content.
     * @param sourceHeight    The height of the content.
     * @param cropArea        The crop that will be put into view
     * @param resultContainer Reused for the result when not null
     *
     * @return The scale on both axes and the pivot to scale around
     */
    fun computeCropScale(
        targetWidth: Int,
        targetHeight: Int,
        sourceWidth: Float = outputWidth,
        sourceHeight: Float = outputHeight,
        cropArea: RectF = mappedRect,
        resultContainer: CropTransformation? = defaultCropScale
    ): CropTransformation {
        val targetWidthF = targetWidth.toFloat()
        val targetHeightF = targetHeight.toFloat()
        // Converts the crop from source units to view pixels. With source 1000, crop 500 and view
        // 200, this gives 100px.
        val cropWidthInPx = cropArea.width() * targetWidthF / sourceWidth
        val cropHeightInPx = cropArea.height() * targetHeightF / sourceHeight
        val pivotX = cropArea.centerX() * targetWidthF / sourceWidth
        val pivotY = cropArea.centerY() * targetHeightF / sourceHeight
        var scaleX = 1f
        var scaleY = 1f

        // The crop is no bigger than the view on both axes and smaller on at least one. Each axis
        // is stretched to fill the view.
        if (targetWidthF >= cropWidthInPx && targetHeightF > cropHeightInPx || targetWidthF > cropWidthInPx && targetHeightF >= cropHeightInPx) {
            scaleX = targetWidthF / cropWidthInPx
            scaleY = targetHeightF / cropHeightInPx
        } else if (targetWidthF < cropWidthInPx && targetHeightF < cropHeightInPx) {
            scaleX = cropHeightInPx / targetHeightF
            scaleY = cropWidthInPx / targetWidthF
        } else {
            if (targetWidthF < cropWidthInPx)
                scaleY = cropWidthInPx / targetWidthF / (cropHeightInPx / targetHeightF)
            else if (targetHeightF < cropHeightInPx)
                scaleX = cropHeightInPx / targetHeightF / (cropWidthInPx / targetWidthF)
        }

        // Reusing the container avoids an allocation. The default container is shared, so a result
        // obtained through the defaults is overwritten by the next call.
        return if (resultContainer != null) {
            resultContainer.apply {
                this.scaleX = scaleX
                this.scaleY = scaleY
                // The equality check avoids dividing by zero. With view 200, crop 100 and centre
                // 100, the pivot is 100 + 50·100/100 − 50 = 100.
                this.pivotX = if (targetWidthF == cropWidthInPx) pivotX
                else pivotX + (pivotX - cropWidthInPx / 2) * cropWidthInPx / (targetWidthF - cropWidthInPx) - cropWidthInPx / 2
                this.pivotY = if (targetHeightF == cropHeightInPx) pivotY
                else pivotY + (pivotY - cropHeightInPx / 2) * cropHeightInPx / (targetHeightF - cropHeightInPx) - cropHeightInPx / 2
            }
        } else CropTransformation(
            scaleX, scaleY,
            if (targetWidthF == cropWidthInPx) pivotX
            else pivotX + (pivotX - cropWidthInPx / 2) * cropWidthInPx / (targetWidthF - cropWidthInPx) - cropWidthInPx / 2,
            if (targetHeightF == cropHeightInPx) pivotY
            else pivotY + (pivotY - cropHeightInPx / 2) * cropHeightInPx / (targetHeightF - cropHeightInPx) - cropHeightInPx / 2
        )
    }

    fun computeMatrix(
        targetWidth: Int,
        targetHeight: Int,
        targetAlreadyInCorrectOrientation: Boolean = false,
        matrix: Matrix = defaultMatrix
    ): Matrix =
        synchronized(this) {
            val targetWidthF = targetWidth.toFloat()
            val targetHeightF = targetHeight.toFloat()
            val pivotX = targetWidthF / 2
            val pivotY = targetHeightF / 2

            matrix.reset()

            mappedRect.set(cropRect)

            // The transformations are "post" applied, i.e. applied from last to first
            outputWidth = sourceWidth
            outputHeight = sourceHeight

            // An unset or zero source size makes the view itself the source.
            if (outputWidth == 0f || outputHeight == 0f) {
                outputWidth = targetWidthF
                outputHeight = targetHeightF
            }

            // An empty crop means the whole output.
            if (mappedRect.width() == 0f || mappedRect.height() == 0f)
                mappedRect.set(0f, 0f, outputWidth, outputHeight)

            // Affects mapped rect but not source width/height

            if (rotation != 0f) {
                // Rotate source corners and scale the output so that each of its dimensions corresponds to the rotated ones
                matrix.setTranslate(-outputWidth / 2, -outputHeight / 2)
                matrix.mapRect(mappedRect)
                matrix.reset()
                matrix.setRotate(rotation)
                matrix.mapRect(mappedRect)
                // Sizes swap only at exactly 90° or 270°. For example, 400x300 becomes 300x400;
                // other angles keep their sizes.
                if (rotation % 180f == 90f) {
                    val w = outputWidth
                    outputWidth = outputHeight // outputWidth is now height
                    outputHeight = w           // outputHeight is now width
                }
                matrix.reset()
                matrix.setTranslate(outputWidth / 2, outputHeight / 2)
                matrix.mapRect(mappedRect)
                matrix.reset()

                matrix.postRotate(rotation, pivotX, pivotY)

                // Counters the view stretching the buffer to its own size. A 1080x1920 view scales
                // by 0.5625 and 1.78.
                if (targetAlreadyInCorrectOrientation && rotation % 180f == 90f)
                    matrix.postScale(targetWidthF / targetHeightF, targetHeightF / targetWidthF, pivotX, pivotY)
             } // rotation != 0

            // This must run after the rotation block, because the defaults read the mapped rect
            // and output sizes set there.
            val cropScale = computeCropScale(targetWidth, targetHeight)

            if (cropScale.scaleX != 1f || cropScale.scaleY != 1f)
                matrix.postScale(cropScale.scaleX, cropScale.scaleY, cropScale.pivotX, cropScale.pivotY)

            // Flips about the view centre and comes last in the post chain.
            if (flipHorizontally)
                matrix.postScale(-1f, 1f, pivotX, pivotY)
            if (flipVertically)
                matrix.postScale(1f, -1f, pivotX, pivotY)

            matrix
        }

    fun applyToTextureView(textureView: TextureView) =
        textureView.setTransform(computeMatrix(textureView.width, textureView.height, true))
}
