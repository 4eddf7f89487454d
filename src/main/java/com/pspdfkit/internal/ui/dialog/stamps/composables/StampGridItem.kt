/*
 * Shows one stamp picker item as a fitted image inside a Box. The bitmap is held in remembered
 * state and filled by a DisposableEffect keyed on the item and context. An item with a bitmap and
 * no appearance stream generator is scaled to its PDF size. Any other item is drawn at once
 * through a StampDrawable; when a generator exists, that drawing is later replaced by a bitmap
 * rendered asynchronously and delivered on the main thread. Disposing the effect cancels a pending
 * render.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.ViewUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

@Composable
internal fun StampGridItem(modifier: Modifier, item: StampPickerItem) {
    val context = LocalContext.current
    // Starts as null, so nothing is drawn until the effect sets a bitmap; remember keeps the value
    // across recompositions.
    val stampBitmap = remember { mutableStateOf<Bitmap?>(null) }

    Box(modifier = modifier) {
        // Keyed on item and context, so a change to either disposes the old subscription and
        // reloads the bitmap.
        DisposableEffect(item, context) {
            var disposable: Disposable? = null
            // On this branch the bitmap is known non-null, so the inner let always runs.
            if (item.appearanceStreamGenerator == null && item.bitmap != null) {
                item.bitmap?.let {
                    // The PDF size is truncated to whole pixels, so 200.7 x 60.4 becomes 200 x 60;
                    // false turns off bilinear filtering while scaling.
                    stampBitmap.value =
                        Bitmap.createScaledBitmap(
                            it,
                            item.defaultPdfWidth.toInt(),
                            item.defaultPdfHeight.toInt(),
                            false,
                        )
                }
            } else {
                val stampAnnotation = item.createStampAnnotation(0)
                val stampDrawable = StampDrawable(context, stampAnnotation)
                val boundingBox = stampAnnotation.boundingBox
                // sort() orders the rectangle's edges, so width() and height() below are not
                // negative.
                boundingBox.sort()
                val width = ViewUtils.dpToPx(context, boundingBox.width()).toInt()
                val height = ViewUtils.dpToPx(context, boundingBox.height()).toInt()
                stampDrawable.setIntrinsicSize(width, height)
                // Shown straight away as a placeholder, so the cell is not empty while the
                // appearance stream renders.
                stampBitmap.value = stampDrawable.toBitmap().asImageBitmap().asAndroidBitmap()

                // Replace the drawable rendering once the appearance stream has been rendered.
                if (item.appearanceStreamGenerator != null) {
                    disposable = item.renderAppearanceStreamToBitmapAsync(context)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { stampBitmap.value = it }
                }
            }
            // Cancels an unfinished render, so a stale bitmap is not written after the item
            // changes or the cell leaves composition.
            onDispose { disposable?.dispose() }
        }

        val bitmap = stampBitmap.value
        bitmap?.let {
            // Fit keeps the stamp's aspect ratio inside the Box, and the item title serves as the
            // accessibility description.
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = item.title,
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Preview
@Composable
fun StampGridItemPreview() {
    val context = LocalContext.current
    val item = StampPickerItem.fromPredefinedType(context, PredefinedStampType.APPROVED).build()

    StampGridItem(Modifier.fillMaxSize(), item)
}
