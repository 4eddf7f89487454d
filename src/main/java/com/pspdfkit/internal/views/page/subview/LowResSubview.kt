package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size
import androidx.annotation.ColorInt
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import com.pspdfkit.internal.utilities.safelyDispose
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subscribers.DisposableSubscriber
import java.util.concurrent.Callable

/**
 * Low resolution subview used by [PageView] to display high performance, lightweight, blurry rendition of the underlying PDF page.
 */
internal class LowResSubview(pageView: PageView, configuration: PdfConfiguration) : PageView.Subview(pageView) {

    @ColorInt
    private val backgroundColor: Int
    private val maximumRenderPixelCount: Int
    private val lowResBitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** Whether the initial full page image has been rendered yet. */
    private var isInitialImageRendered = false

    /** Whether the [PageView] that owns this [LowResSubview] is ready to be displayed. */
    private var isPageReadyForDisplay = false

    /**
     * This is the bitmap currently shown. It is null before the first result and during a
     * re-render.
     */
    private var lowResBitmap: ManagedBitmap? = null
    /**
     * This is the previous bitmap, kept for display until a new result replaces it and it gets
     * recycled.
     */
    private var bitmapToBeReplaced: ManagedBitmap? = null

    // Local handle to the render disposable supplied by RxJava.
    private var lowResRenderDisposable: Disposable? = null

    private fun getBitmapFromLowResCache(renderOptions: InternalPageRenderConfig): Maybe<Bitmap> {
        // If the cache returns null, fromCallable completes empty, and switchIfEmpty in render()
        // then falls back to a full page render.
        return Maybe.fromCallable { Modules.getBitmapCache().lowResBitmapCache.getBitmap(renderOptions) }
    }

    private fun getFullPageRenderOptions(state: PageLayout.State, bitmapSize: InternalSize, isPageVisible: Boolean): Callable<InternalPageRenderConfig> {
        return Callable {
            // This runs inside the Callable, so the pool lookup happens on the background
            // scheduler, not on the caller's thread.
            val reuseBitmap = Modules.getBitmapPool().getBitmap(bitmapSize.width, bitmapSize.height)
            InternalPageRenderConfig.fromUserConfiguration(state.document, state.pageIndex, Size(bitmapSize.width, bitmapSize.height), state.pageRenderConfiguration)
                .copy(reuseBitmap = reuseBitmap, rendererExcludedAnnotations = state.rendererExcludedAnnotations, rendererExcludedAnnotationTypes = state.rendererExcludedAnnotationTypes, redactionPreviewEnabled = state.isRedactionPreviewEnabled, renderText = !state.dontRenderText)
        }
    }

    private val reusedPageSize = Rect()

    /**
     * This stays true after the stream finishes, because onComplete never clears the handle. Only
     * recycle() or the next render() resets it.
     */
    private fun isRendering() = lowResRenderDisposable != null

    override fun draw(canvas: Canvas): Boolean {

        // draw() requires a bound state; calling it before binding or after recycling is a
        // programming error.
        if (state == null) {
            throw IllegalStateException("Trying to draw the LowResSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.")
        }
        // If we have a bitmap, then we do our magic. If not, fill the rect with the background color.
        val bitmapToUse: Bitmap?
        val hasBitmap: Boolean
        synchronized(this) {
            // Until the page is ready, only the background is drawn, even if a bitmap already
            // exists.
            bitmapToUse = if (!isPageReadyForDisplay) {
                null
            } else if (bitmapToBeReplaced != null) {
                // If there is a bitmap-to-replace pending, we use that instead of the current bitmap.
                bitmapToBeReplaced!!.bitmap

            } else if (lowResBitmap != null && lowResBitmap!!.bitmap.height > 0) {

                // Use the current low-res bitmap if it has content.
                lowResBitmap!!.bitmap
            } else {
                // A bitmap with zero height counts as having no content.
                null
            }
            hasBitmap = bitmapToUse != null
            if (hasBitmap) {
                // Stretch the bitmap over the whole page view.
                val bitmap = bitmapToUse
                // The Rect is reused on every draw to avoid allocating during drawing.
                val pageRect = reusedPageSize
                pageRect.set(0, 0, pageView.width, pageView.height)
                // A null source rect uses the whole bitmap, which is scaled to the view size. The
                // filtering paint smooths that scaling.
                canvas.drawBitmap(bitmap!!, null, pageRect, lowResBitmapPaint)
            } else {
                // If we don't have anything to draw the background is drawn.
                canvas.drawColor(backgroundColor)
            }
        }

        // True if we have drawn the bitmap, false if only background was painted.
        return hasBitmap
    }

    override fun updateView() {}

    /**
     * This is false while a re-render is in flight, because render() nulls lowResBitmap until the
     * result arrives.
     */
    fun hasRendered(): Boolean {
        return lowResBitmap != null
    }

    fun needsRendering(): Boolean {
        return !hasRendered() && !isRendering()
    }

    fun onPageReadyForDisplay() {
        isPageReadyForDisplay = true

        // Invalidate so the page image gets drawn.
        postInvalidateOnAnimation(null)
    }

    /**
     * This uses the same monitor as draw() and onNext, so recycling cannot interleave with a
     * bitmap swap.
     */
    @Synchronized
    override fun recycle() {
        super.recycle()

        // Reset all progress!
        isInitialImageRendered = false
        isPageReadyForDisplay = false

        // Cancel the disposables safely and recycle the managed bitmaps.
        lowResRenderDisposable = lowResRenderDisposable.safelyDispose()
        lowResBitmap?.recycleIfOwned()
        lowResBitmap = null
        bitmapToBeReplaced?.recycleIfOwned()
        bitmapToBeReplaced = null
    }

    fun render() {
        // Without a bound state, render() does nothing and leaves any existing render untouched.
        val state = state ?: return

        // Immediately dispose the old render disposable.
        lowResRenderDisposable = lowResRenderDisposable.safelyDispose()

        // Calculate the bitmap size.
        val bitmapSize = LowResSubviewHelpers.calculateLowResBitmapSize(
            InternalSize(
                state.unscaledPageLayoutSize.width.toInt(),
                state.unscaledPageLayoutSize.height.toInt(),
            ),
            maximumRenderPixelCount,
        )

        // If the bitmap size is 0 in any dimension then we will not render it.
        if (bitmapSize.width > 0 && bitmapSize.height > 0) {
            // The old bitmap moves to bitmapToBeReplaced so draw() keeps showing it until onNext
            // delivers the new one. Both fields change under the same monitor that draw() and
            // recycle() use, so a frame never sees a half-done swap.
            synchronized(this) {
                // Keep the current low res bitmap displayed until the new one is rendered.
                if (lowResBitmap != null) {

                    // Update the managed bitmap to be replaced.
                    bitmapToBeReplaced = lowResBitmap

                    // Delete the current field so it can't be used anymore. The bitmap to replace is in this case retained.
                    lowResBitmap = null
                }
            }
            val pageRect = Rect()
            // This returns false when no part of the page is on screen.
            val isThisPageVisible = pageView.getGlobalVisibleRect(pageRect)

            // Visible pages are rendered with a higher priority on the background scheduler.
            val lowResFlowable = Single.fromCallable(getFullPageRenderOptions(state, bitmapSize, isThisPageVisible))
                .subscribeOn(Modules.getThreading().getBackgroundScheduler(if (isThisPageVisible) 15 else 5))
                .flatMapPublisher { renderOptions: InternalPageRenderConfig ->
                    getBitmapFromLowResCache(renderOptions).flatMapPublisher { cachedBitmap: Bitmap -> renderCachedBitmap(renderOptions, cachedBitmap) }
                        .switchIfEmpty(renderFullPage(renderOptions).toFlowable())
                }
            val renderDisposable = object : DisposableSubscriber<RenderedBitmapResult>() {

                // This can fire twice for one render: first with the cached bitmap stretched to
                // size, then with the full render when the cached size differed. Each call
                // replaces lowResBitmap.
                override fun onNext(renderingResult: RenderedBitmapResult) {
                    // Synchronize the final stage of the rendering with the view binding and recycling.
                    synchronized(this@LowResSubview) {
                        // Set the current bitmap.
                        lowResBitmap = renderingResult.bitmap

                        // Add the bitmap to the low res memory cache.
                        Modules.getBitmapCache().lowResBitmapCache.putBitmap(renderingResult.renderOptions, renderingResult.bitmap)

                        // Recycle the bitmap to be replaced if there was one.
                        if (bitmapToBeReplaced != null) {
                            bitmapToBeReplaced!!.recycleIfOwned()
                        }

                        // Remove it local reference.
                        bitmapToBeReplaced = null

                        // Invalidate the view so it get's drawn again.
                        if (!isInitialImageRendered) {
                            // First image rendered, notify the page view once it is drawn.
                            isInitialImageRendered = true
                            // The page view is notified only for the first image, never for later
                            // re-renders.
                            postInvalidateOnAnimation(Runnable { pageView.onSubviewRendered(PageView.RenderType.LowRes) })
                        } else {
                            // If we already have an initial image we can just invalidate the page.
                            postInvalidateOnAnimation(null)
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Errors are only logged. lowResBitmap stays null, any bitmapToBeReplaced
                    // keeps being drawn, and needsRendering() stays false until the next render()
                    // or recycle().
                    PdfLog.e("PSPDF.LowResSubview", "Failed to render low-res page image: " + throwable.message)
                }

                override fun onComplete() {}
            }
            // The subscriber is stored after subscribing, so it can be disposed by recycle() or
            // the next render().
            lowResFlowable.subscribe(renderDisposable)

            // Save the disposable locally, so it can be disposed on recycle.
            lowResRenderDisposable = renderDisposable
        } else {
            // No render is started here, and the previous one was already disposed, so
            // isRendering() is false afterwards.
            PdfLog.e("PSPDF.LowResSubview", "Failed to render low-res page image: 0 size bitmap is not possible.")
        }
    }

    /** Invalidates the view on the animation frame and calls the runnable once the invalidation is drawn. */
    private fun postInvalidateOnAnimation(actionToRunAfterInvalidate: Runnable?) {
        pageView.postOnAnimation {
            // Invalidate the view to draw the bitmap we just rendered.
            pageView.invalidate()

            // Run any additional actions (if available) after the invalidation, i.e. after the drawing is done.
            actionToRunAfterInvalidate?.run()
        }
    }

    /**
     * Renders a full scale image using a cached background thumbnail.
     *
     * @return a flowable with the rendered full scale bitmap result.
     */
    private fun renderCachedBitmap(renderOptions: InternalPageRenderConfig, cachedBitmap: Bitmap): Flowable<RenderedBitmapResult> {
        // Take the bitmap in the memory cache and render a stretched out version on it. The correct managed bitmap is returned here. I.e. the one using the reused bitmap.
        val stretchedBitmap = Single.fromCallable {
            // Create the resulting managed bitmap. This will reuse the recycled one.
            val resultManagedBitmap = ManagedBitmap(renderOptions.reuseBitmap, renderOptions.bitmapSize)

            // Render on the result managed bitmap.
            val resultRawBitmap = resultManagedBitmap.bitmap

            // Draw the cached bitmap stretched over the result bitmap.
            synchronized(resultRawBitmap) {
                // Drawing into the reused bitmap is guarded by that bitmap's monitor.
                val canvas = Canvas(resultRawBitmap)
                val targetRect = Rect(0, 0, resultRawBitmap.width, resultRawBitmap.height)
                // A null source rect stretches the whole cached bitmap over the target size.
                canvas.drawBitmap(cachedBitmap, null, targetRect, null)
            }

            // Return the combined bitmap renderingResult.
            RenderedBitmapResult(resultManagedBitmap, renderOptions)
        }.toFlowable()

        // Check if the bitmap size equals the requested size.
        if ((cachedBitmap.width != renderOptions.bitmapSize.width) || cachedBitmap.height != renderOptions.bitmapSize.height) {
            // We need full page image with the render options data.
            return stretchedBitmap.concatWith(renderFullPage(renderOptions))
        }
        // There is no need to render a full page image. The thumbnail already has the requested size.
        return stretchedBitmap
    }

    /**
     * Renders a full scaled image bitmap.
     *
     * @param renderOptions the options used for rendering the page.
     * @return the rendered full scale bitmap result.
     */
    private fun renderFullPage(renderOptions: InternalPageRenderConfig): Single<RenderedBitmapResult> {
        // The rendered bitmap is wrapped so it can be stored in lowResBitmap and cached like the
        // stretched result.
        return PageRenderer.renderFullPage(renderOptions).flatMap { fullPageRenderedBitmap ->
            Single.just(RenderedBitmapResult(ManagedBitmap(fullPageRenderedBitmap), renderOptions))
        }
    }

    /**
     * The rendering result containing the combined bitmap and render options.
     *
     * @property bitmap the combined bitmap.
     * @property renderOptions the used render options.
     */
    internal class RenderedBitmapResult(val bitmap: ManagedBitmap, val renderOptions: InternalPageRenderConfig)

    init {
        /**
         * The background gets the same grayscale and invert transform as page content, so an empty
         * page matches the rendered look.
         */
        backgroundColor = DrawingUtils.transformColor(configuration.backgroundColor, configuration.isToGrayscale, configuration.isInvertColors)
        /**
         * A configured fixed pixel count takes precedence over the device-derived value.
         */
        maximumRenderPixelCount = configuration.fixedLowResRenderPixelCount?.toInt() ?: DeviceUtils.getOptimalLowResRenderPixelCount(pageView.context.applicationContext)
    }
}
