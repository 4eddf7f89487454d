package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

// Helpers of the video editor.

val mainContext: CoroutineContext get() = Dispatchers.Main

fun parseDouble(text: String): Double? = text.trim().toDoubleOrNull()

/** The project's parts, for error reports. */
val VideoProject.projectDescription: String
    get() = "VideoProject $id: " + parts().joinToString { "${it.source} [${it.start}..${it.end}] x${it.speed} vol ${it.volume}${if (it.reversed) " reversed" else ""}" }

/** Lets every app that can receive [intent] read the file it shares. */
fun Activity.prepareIntent(intent: Intent) {
    val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: return
    for (info in packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
        grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

class VideoProvider {
    companion object {
        /** A clip of [source] from [startTime] to [endTime] (ms), rendered into [file]. */
        class ProcessedVideo(val source: String, val startTime: Long, val endTime: Long, val file: File)

        /** Where the clip of [part] is kept played backwards. */
        fun reversedFile(context: Context, part: VideoPart) = File(File(context.cacheDir, "reversed").apply { mkdirs() },
            "${File(part.source).nameWithoutExtension}_${part.source.hashCode().toUInt()}_${part.start}_${part.end}.mp4")
    }
}
