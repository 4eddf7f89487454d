package com.dorderio.app.activity.main

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.MediaItem
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.picasso
import com.fluer.app.R
import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A row of a project list: the project's cover in [ivCover], [viewTemplate] hinting at a project without
 * one. Covers load with Picasso; a loader's callback sets up the request before it runs. [extension]
 * names the kind of cover file the list shows.
 */
class ProjectViewHolder<T>(recycler: Recycler<T>, v: View, private val extension: String) : RecyclerViewHolder<T>(recycler, v, true) {
    val view: View get() = itemView
    val ivCover: ImageView = v.findViewById(R.id.ivCover)
    val viewTemplate: View? = v.findViewById(R.id.viewTemplate)

    /** The position the row shows now. */
    var currentPosition = RecyclerView.NO_POSITION
        private set

    override fun bind(position: Int, item: T) {
        currentPosition = position
        recycler.scope.launch { ProjectViewHolderBind4.bind(position, item as MediaItem, extension, this@ProjectViewHolder) }
    }

    fun runIfPosition(position: Int, block: () -> Unit) {
        if (position == currentPosition) block()
    }

    /** The list, while it is not destroyed. */
    fun recycler(): Recycler<*>? = recycler.takeUnless { it.isDestroyed() }

    fun loadImage(file: File?, iv: ImageView, callback: (Recycler<*>, RequestCreator) -> Unit) = load(picasso.load(file?.let(Uri::fromFile)), iv, callback, null)

    /** Loads the drawable [res] tagged [tag]; [callbackTag] hears with the tag whether it loaded. */
    fun loadDrawable(res: Int, iv: ImageView, tag: Any, callback: (Recycler<*>, RequestCreator) -> Unit, callbackTag: (Any, Boolean) -> Unit) =
        load(picasso.load(res).tag(tag), iv, callback, object : Callback {
            override fun onSuccess() = callbackTag(tag, true)
            override fun onError(e: Exception) = callbackTag(tag, false)
        })

    /** Shows the frame at [timeUs] of the video at [path], taken off the main thread into a JPEG in the cache. */
    fun loadVideoFrame(path: String, iv: ImageView, timeUs: Long, callback: (Recycler<*>, RequestCreator) -> Unit) {
        recycler.scope.launch {
            val frame = withContext(backgroundDispatcher()) {
                val retriever = MediaMetadataRetriever()
                val bitmap = try {
                    retriever.setDataSource(path)
                    retriever.getFrameAtTime(timeUs)
                } catch (e: RuntimeException) {
                    null
                } finally {
                    retriever.release()
                }
                bitmap?.let { File(iv.context.cacheDir, "frame_${path.hashCode()}_$timeUs.jpg").takeIf { f -> it.compressToStream(FileOutputStream(f)) } }
            }
            load(picasso.load(frame?.let(Uri::fromFile)), iv, callback, null)
        }
    }

    private fun load(request: RequestCreator, iv: ImageView, callback: (Recycler<*>, RequestCreator) -> Unit, done: Callback?) {
        callback(recycler() ?: return, request)
        request.into(iv, done)
    }
}
