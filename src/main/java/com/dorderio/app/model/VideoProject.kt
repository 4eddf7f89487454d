package com.dorderio.app.model

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.utilities.VideoProcessor
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.ioContext
import com.dorderio.core.util.isWebUrl
import com.dorderio.core.util.launchService
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request
import org.json.JSONObject

/** A video project made of one picked video or GIF ([source]), kept under the app's files by [id]. */
class VideoProject(val id: String, val source: File, val isGif: Boolean, val assetName: String?) {

    /**
     * Hands the project's video to the upload service, to be used in the editor once uploaded
     * ([forYouTube]: in place of the selected YouTube video), into [context]'s assets.
     */
    fun export(activity: Activity, useInEditor: Boolean, context: BrandKitContext? = null, showProgress: Boolean = false, forYouTube: Boolean = false) {
        activity.launchService(activity.intentFor<VideoUploadService>(
            "item" to Uri.fromFile(source).toString(),
            "argBrandKitContext" to (context ?: BrandKitContext.EDITOR_USER_ASSETS).ordinal,
            "argUseInEditorAfterUploadToBrandKit" to useInEditor,
            "argShowProgress" to showProgress,
            "argYouTube" to forYouTube
        ))
    }

    companion object {
        /** Where the projects are kept. */
        fun directory(activity: Activity, id: String) = File(activity.filesDir, "videos/$id")

        /**
         * Makes a project of the video at [uri] (a web URL is downloaded first): [onCall] gets the
         * download's call while it runs, then null while the file is processed; [done] gets the
         * project, or the error, or neither when the work was cancelled. [deleteSource] removes a
         * local source once it is in the project.
         */
        fun process(activity: Activity, uri: String, deleteSource: Boolean, isGif: Boolean, assetName: String?,
                    onCall: (Call?) -> Unit, done: (VideoProject?, Throwable?) -> Unit) {
            (activity as LifecycleOwner).lifecycleScope.launch {
                val id = UUID.randomUUID().toString()
                val target = File(directory(activity, id).apply { mkdirs() }, if (isGif) "source.gif" else "source.mp4")
                var call: Call? = null
                try {
                    val input = if (uri.isWebUrl()) {
                        val download = File(activity.cacheDir, "download_$id")
                        call = Dorderio.httpClient.newCall(Request.Builder().url(uri).build())
                        onCall(call)
                        withContext(ioContext) {
                            call!!.execute().use { response ->
                                if (!response.isSuccessful) throw IOException("Download of $uri failed: ${response.code}")
                                download.outputStream().use { response.body!!.byteStream().copyTo(it) }
                            }
                        }
                        call = null
                        download
                    } else {
                        File(Uri.parse(uri).path ?: uri)
                    }
                    onCall(null)
                    val processed = withContext(ioContext) { VideoProcessor.process(input, target) }
                    if (uri.isWebUrl() || deleteSource) input.delete()
                    if (!processed) return@launch done(null, null)
                    val project = VideoProject(id, target, isGif, assetName)
                    File(target.parentFile, "project.json").writeText(JSONObject().put("id", id).put("source", target.name)
                        .put("gif", isGif).put("asset_name", assetName).toString())
                    done(project, null)
                } catch (e: IOException) {
                    if (call?.isCanceled() == true) done(null, null) else done(null, e)
                }
            }
        }
    }
}
