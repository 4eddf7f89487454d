package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.computeSizePx
import com.dorderio.app.utilities.fitSize
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.parseColorOrNull
import com.dorderio.core.base.toColorOrNull
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.applyBackgroundColor
import com.dorderio.core.util.backgroundDispatcher
import com.fluer.app.R
import com.squareup.picasso.RequestCreator
import java.io.File
import kotlinx.coroutines.withContext

object ProjectViewHolderBind4 {

    /**
     * Finds the cover file and part off the main thread, then binds only if the holder still shows
     * this position.
     */
    suspend fun bind(position: Int, item: MediaItem, extension: String, holder: ProjectViewHolder<*>) {
        // Potentially long operations
        val (file, part) = withContext(backgroundDispatcher) {
            // A cover file that isn't on disk counts as absent.
            val file = (item as VideoProject).coverFile(holder.view.context, extension).takeIf(File::exists)
            val part = item.coverPart()

            file to part
        }

        // The holder may have been recycled during the background work, so stale results are
        // dropped.
        if (position != holder.currentPosition) return

        // With no cover part, the first part supplies the size and background color.
        val finalPart = part ?: (item as VideoProject).parts().firstOrNull()

        // The template hint shows only when there is neither a cover file nor a cover part.
        holder.viewTemplate?.visibility = if (file == null && part == null) View.VISIBLE else View.GONE

        holder.runIfPosition(position) {
            bindCoverImage(item, holder, extension, file, part, finalPart, position)
        }
    }

    private fun bindCoverImage(
        item: MediaItem, holder: ProjectViewHolder<*>, extension: String,
        file: File?, part: VideoPart?, finalPart: VideoPart?, position: Int
    ) {
        val size = (item as VideoProject).size()
        val p = holder.recycler() ?: return
        val sizePx = p.computeSizePx(size, padding = dpToPx(12))

        // Sets the final height before loading so the row doesn't change size when the image
        // arrives.
        holder.ivCover.layoutParams.height = sizePx.height.toInt()
        holder.ivCover.requestLayout()

        val callback: (Recycler, RequestCreator) -> Unit = { p, c ->
            applyLoadedCover(file, part, size, finalPart, sizePx, holder, item, extension, p, c)
        }

        when {
            extension == "gif" && file != null ->
                holder.loadImage(file, holder.ivCover, callback = callback)
            file == null && part != null && part.isImage() ->
                holder.loadImage(part.file(), holder.ivCover, callback = callback)
            // Handles a null or non-video part with no file: a placeholder that is tinted after
            // loading.
            file == null && (part?.isVideo() != true) ->
                holder.loadDrawable(R.drawable.empty_cover, holder.ivCover,
                    tag = holder,
                    callback = callback,
                    callbackTag = { _, success ->
                        applyColorFilterIfCurrent(position, part, item, extension, holder, success)
                    })
            else -> {
                // Frame time of the cover part: only blank and fade parts before it are counted
                val timeUs = if (file != null) {
                    if (part == null) 0L else {
                        val partIndex = item.parts().indexOf(part)
                        // An index of -1 (part not in the list) or 0 means no parts precede it, so
                        // the frame time is 0.
                        if (partIndex <= 0) 0L else {
                            // A blank or fade part counts if it starts or continues a same-type
                            // run, or if it directly precedes the cover part, capped one below the
                            // cover's duration. E.g. BLANK 2000, BLANK 3000, cover 5000 gives 2000
                            // + min(3000, 4999) = 5000.
                            item.parts().subList(0, partIndex).mapIndexed { index, p ->
                                val beforePart = item.parts().elementAtOrNull(index - 1)
                                val afterPart = item.parts().elementAtOrNull(index + 1)

                                (if (p.type() == VideoPart.Type.BLANK || p.type() == VideoPart.Type.FADE) {
                                    when {
                                        (beforePart == null || beforePart.type() == p.type()) && afterPart?.type() == p.type() -> p.duration()
                                        index == partIndex - 1 -> p.duration().coerceAtMost(afterPart!!.duration() - 1)
                                        else -> null
                                    }
                                } else
                                    null)
                            }.filterNotNull().sum()
                        }
                    }
                }
                else
                    part!!.coverTime()

                // Without a file this branch is reached only for a video part, so part is non-null
                // here.
                holder.loadVideoFrame((file ?: part!!.file()!!).path, holder.ivCover, timeUs = timeUs, callback = callback)
            }
        }
    }

    private fun applyLoadedCover(
        file: File?, part: VideoPart?, size: Size, finalPart: VideoPart?,
        sizePx: Size, holder: ProjectViewHolder<*>, item: MediaItem,
        extension: String, p: Recycler, c: RequestCreator
    ) {
        // The load callback can arrive after the list is destroyed.
        if (p.isDestroyed()) return

        // Without a cover file, the part's own size is fitted inside the project size.
        val partSize = c.fitSize(if (file == null && finalPart != null) finalPart.sizeFor(size) else size, p, padding = dpToPx(12))

        if (file == null && part != null)
            part.cropTransformation(partSize)?.let { c.transform(it) }

        // If the cover fills the slot height, the background is cleared. Otherwise, with no file,
        // the letterbox gets the part color or the project default.
        if (partSize.height == sizePx.height && (file != null || part != null))
            holder.ivCover.applyBackgroundColor(0)
        else if (file == null)
            holder.ivCover.applyBackgroundColor(finalPart?.backgroundColor()?.toColorOrNull(6) ?: (item as VideoProject).defaultColor(extension))
    }

    private fun applyColorFilterIfCurrent(position: Int, part: VideoPart?, item: MediaItem, extension: String, holder: ProjectViewHolder<*>, success: Boolean) {
        // Load results for a recycled holder are ignored.
        if (holder.currentPosition == position)
            holder.ivCover.setColorFilter((part ?: (item as VideoProject).parts().firstOrNull())?.backgroundColor()?.parseColorOrNull() ?: (item as VideoProject).defaultColor(extension))
    }

}
