package com.dorderio.app.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.dorderio.app.AppConfig
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.editor.EditorFeatures
import com.fluer.app.R
import java.io.File
import org.json.JSONObject

// Helpers of the editor's photos, videos and element actions.

/** The user works for a company (has one in the user's account). */
fun isCompanyUser() = userJson().optJSONObject("company") != null

/** Opens the site's [path] in [app]. */
fun Activity.openInApp(app: App, path: String) =
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.websiteUrl + path)).setPackage(app.packageName))

/** Opens the store page of [packageName]; [source] tells the store where the user came from. */
fun Activity.openPlayStore(packageName: String, source: String? = null) =
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName" +
        (source?.let { "&referrer=utm_source%3D" + Uri.encode(it) } ?: ""))))

/** Whether picked videos are made into video projects (remote config "editor" → "features" → "video_projects"). */
fun videoProjectsEnabled() = EditorFeatures.isEnabled("video_projects")

/** Puts [video] in place of the selected YouTube video of the design. */
fun DesignEditorActivity.replaceYouTubeVideo(video: Media) {
    webView?.callBridge("elements", "replace_youtube", JSONObject().put("url", video.fileUrl ?: video.path).toString())
}

/**
 * Asks where a video goes: the user's own assets or the company's ([userFirst]: the user's are
 * listed first); [preferred] is checked at first and the choice is remembered.
 */
fun Activity.selectBrandKitContext(userFirst: Boolean, preferred: BrandKitContext, onSelected: (BrandKitContext) -> Unit) {
    val contexts = listOf(BrandKitContext.EDITOR_USER_ASSETS, BrandKitContext.COMPANY_ASSETS).let { if (userFirst) it else it.reversed() }
    var selected = contexts.indexOf(preferred).coerceAtLeast(0)
    AlertDialog.Builder(this).setTitle(R.string.where_should_the_video_go)
        .setSingleChoiceItems(contexts.map { getString(if (it == BrandKitContext.COMPANY_ASSETS) R.string.company_assets else R.string.my_assets) }
            .toTypedArray(), selected) { _, which -> selected = which }
        .setPositiveButton(android.R.string.ok) { _, _ ->
            BrandKitContext.prefer(contexts[selected])
            onSelected(contexts[selected])
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/** Makes picked videos into video projects; [cancel] stops the one being processed. */
object VideoProcessor {
    @Volatile
    private var cancelled = false

    fun cancel() {
        cancelled = true
    }

    /** Copies the video [input] into [target]; false when cancelled meanwhile. */
    fun process(input: File, target: File): Boolean {
        cancelled = false
        input.inputStream().use { i ->
            target.outputStream().use { o ->
                val buffer = ByteArray(64 * 1024)
                var n = i.read(buffer)
                while (n >= 0) {
                    if (cancelled) return false
                    o.write(buffer, 0, n)
                    n = i.read(buffer)
                }
            }
        }
        return true
    }
}

/** The name the photo's files are kept under. */
val Media.key: String get() = Integer.toHexString(path.hashCode())

fun File.readBase64(): String = Base64.encodeToString(readBytes(), Base64.NO_WRAP)

/** The request body of an image for the editor page. */
fun createPhotoJson(): JSONObject = JSONObject().put("type", "image")

/** The URL with [subPath] in place of the '/' before its file name ("a/b.jpg" → "a/thumb/b.jpg"). */
fun String.withSubPath(subPath: String): String = lastIndexOf('/').let { if (it < 0) this else substring(0, it) + subPath + substring(it + 1) }

private val youTubeId = Regex("(?:youtu\\.be/|[?&]v=|/embed/)([A-Za-z0-9_-]{11})")

/** The id of the YouTube video the URL names, if any. */
fun extractYouTubeId(url: String): String? = youTubeId.find(url)?.groupValues?.get(1)
