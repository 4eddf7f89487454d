/*
 * Renders PDF page bitmaps in Compose, either as a plain fitted image or as an interactive page
 * that zooms and selects text. SingleDocument measures its container and derives a fit scale and a
 * PDF-to-view matrix from that size. It also pads the box so that its content area matches the
 * fitted page. A long press maps the touch point back through the inverted matrix into PDF
 * coordinates and passes it to selectWordAtPoint, and a tap clears the selection. The selection's
 * rectangles, kept in PDF coordinates, are drawn over the image through the same matrix.
 */
package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size as ComposeSize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.rememberZoomState
import com.pspdfkit.internal.ui.composables.zoomable
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import kotlinx.coroutines.launch

/**
 * Shows the bitmap scaled to fit its bounds, with no gestures or selection drawing.
 */
@Composable
fun DocumentPage(
    bitmap: Bitmap,
    modifier: Modifier = Modifier,
    description: String? = ""
) {
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = description,
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

/**
 * A pre-render image surface that responds to gestures.
 */
@Composable
fun SingleDocument(
    bitmap: Bitmap,
    pageIndex: Int,
    zoomState: ZoomState? = null,
    pageSize: Size,
    textSelectionState: TextSelectionState,
) {
    val painter = BitmapPainter(bitmap.asImageBitmap())
    // With a caller-supplied zoomState, the Box below does not attach zoomable itself, so the
    // caller applies the zoom gestures.
    val actualZoomState =
        zoomState ?: rememberZoomState(contentSize = painter.intrinsicSize)

    // Stays zero until the first layout pass; the spacing and scale below are meaningless before
    // then.
    var containerSize by remember { mutableStateOf(IntSize.Zero) }

    // derivedStateOf reads both width and height of containerSize, so it recomputes when either
    // one changes, not only the width key.
    val scalingFactor by remember(containerSize.width) {
        derivedStateOf {
            // The page is fitted to its width or its height, whichever gives the smaller scale; a
            // 1080×1920 container and a 612-wide page give about 1.76.
            if (containerSize.width / pageSize.width.toFloat() < containerSize.height / pageSize.height.toFloat())
                containerSize.width / pageSize.width.toFloat()
            else
                containerSize.height / pageSize.height.toFloat()
        }
    }

    val pageToViewMatrix by remember {
        derivedStateOf {
            calculatePdfToViewMatrix(
                ComposeSize(pageSize.width.toFloat(), pageSize.height.toFloat()),
                scalingFactor
            )
        }
    }

    // Half the height left over when the page is fitted to the width: for a 1080×1920 container
    // and a 612×792 page, (1920 − 792·1080/612) / 2 ≈ 261.
    val vSpace by remember {
        derivedStateOf { (containerSize.height - (pageSize.height * containerSize.width / pageSize.width)) * 0.5f }
    }
    // The same container gives (1080 − 612·1920/792) / 2 ≈ −202, which the padding clamps to 0, so
    // only the axis with spare room is padded.
    val hSpace by remember {
        derivedStateOf { (containerSize.width - (pageSize.width * containerSize.height / pageSize.height)) * 0.5f }
    }

    val coroutineScope = rememberCoroutineScope()
    // onSizeChanged sits before padding, so containerSize is the full box rather than the padded
    // area, and the spacing does not feed back into its own input.
    Box(
        modifier = (
            if (zoomState == null)
                Modifier
                    .fillMaxSize()
                    .zoomable(actualZoomState)
            else
                Modifier
                    .fillMaxSize()
            )
            .onSizeChanged { containerSize = it }
            .padding(
                (hSpace.coerceAtLeast(0f)).pxToDp(LocalDensity.current),
                (vSpace.coerceAtLeast(0f)).pxToDp(LocalDensity.current)
            )
            .pointerInput(Unit) {
                // Offsets are relative to the padded area, whose origin is the page's top-left,
                // matching the matrix, which has no padding offset.
                detectTapGestures(
                    onDoubleTap = { offset ->
                        coroutineScope.launch {
                            // Toggles between 1× and 2.5×, passing the tap offset to toggleScale.
                            val targetScale =
                                if (actualZoomState.scale == 1f) 2.5f else 1f
                            actualZoomState.toggleScale(targetScale, offset)
                        }
                    },

                    onLongPress = { offset ->
                        // Map the view point back into PDF page coordinates.
                        val mInv = Matrix()
                        mInv.setFrom(pageToViewMatrix)
                        mInv.invert()
                        val pdfPoint = mInv.map(offset)
                        coroutineScope.launch {
                            // The point is in PDF units with the y axis pointing up, as produced
                            // by the inverted matrix.
                            val pdfWord = textSelectionState.selectWordAtPoint(pageIndex, pdfPoint.x, pdfPoint.y)
                            PdfLog.d("TextSelection", "Word hit: $pdfWord")
                        }
                    },
                    onTap = {
                        coroutineScope.launch {
                            textSelectionState.clearTextSelection()
                        }
                    }
                )
            }
    ) {
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
        // Only a selection on this page with at least one rectangle is drawn.
        val highlightColor = SolidColor(Color.Blue.copy(alpha = 0.25f))
        val selection = textSelectionState
            .selection
            ?.takeIf { it.pageIndex == pageIndex && it.textBlocks.isNotEmpty() }
        if (selection != null) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val drawSize = size
                val canvas = drawContext.canvas
                canvas.save()
                // After this, the rectangles' PDF coordinates land on the page's pixels; restore
                // undoes it.
                drawContext.transform.transform(pageToViewMatrix)
                selection.textBlocks.forEach { rect ->
                    drawRect(
                        brush = highlightColor,
                        topLeft = rect.topLeft,
                        size = rect.size
                    )
                }
                canvas.restore()
                // Reassigns the size captured before the transform so the draw scope keeps its
                // original bounds.
                drawContext.size = drawSize
            }
        }
    }
}

// Maps PDF page coordinates (y axis pointing up) to view coordinates (y axis pointing down).
fun calculatePdfToViewMatrix(pageSize: ComposeSize, scaleFactor: Float): Matrix {
    // Compose applies the translate before the scale, so y_view = s·(height − y): with height 792
    // and s ≈ 1.76, the page top y = 792 maps to 0 and y = 0 maps to about 1394.
    val view3DMatrix = Matrix()
    view3DMatrix.scale(x = scaleFactor, y = -scaleFactor)
    view3DMatrix.translate(0f, -pageSize.height)
    return view3DMatrix
}
