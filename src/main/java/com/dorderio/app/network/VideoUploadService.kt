package com.dorderio.app.network

import android.content.Intent
import android.net.Uri
import com.dorderio.app.AppConfig
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Media
import com.dorderio.core.base.localizedString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.isWebUrl
import com.fluer.app.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Uploads the video the design editor hands over ("item": a file URI or path, or a web address already online) into
 * the brand kit of "argBrandKitContext" (a [BrandKitContext] ordinal): the user's or the company's video assets.
 * "argShowProgress" shows the upload in a notification. With "argUseInEditorAfterUploadToBrandKit" the uploaded video
 * (or the failure) goes back to the open editor, in place of the selected YouTube video with "argYouTube".
 */
class VideoUploadService : NotificationService() {
    private val uploading = mutableSetOf<String>()

    override val isInProgress: Boolean get() = uploading.isNotEmpty()
    override val title: String get() = localizedString(R.string.video_uploading)

    override fun handleIntent(intent: Intent) {
        val item = intent.getStringExtra("item") ?: return
        val context = BrandKitContext.values().getOrNull(intent.getIntExtra(AppConfig.argBrandKitContext, -1)) ?: BrandKitContext.EDITOR_USER_ASSETS
        val useInEditor = intent.getBooleanExtra(AppConfig.argUseInEditorAfterUploadToBrandKit, false)
        val forYouTube = intent.getBooleanExtra(AppConfig.argYouTube, false)
        val showProgress = intent.getBooleanExtra("argShowProgress", false)
        val name = Uri.parse(item).lastPathSegment ?: item
        uploading += item
        if (showProgress) notifyProgress(item, name, indeterminate = true)
        scope.launch {
            val (asset, error) = try {
                upload(item, name, context) to null
            } catch (e: IOException) {
                ErrorReporter.report(e)
                null to e
            }
            uploading -= item
            if (showProgress) cancelNotification(item, notify = false)
            val url = asset?.optString("url") ?: item
            val video = Media(url).apply {
                type = Media.typeWeb
                fileUrl = url
                isVideo = true
                assetId = asset?.optString("id")
                assetName = name
                if (forYouTube) willReplaceSvgId = "youtube"
            }
            if (useInEditor) BusEvent(if (error == null) AppConfig.cmdFileUploaded else AppConfig.cmdFileUploadFail, data = video, item = error).post()
            else if (error != null) notifyMessage(item, localizedString(R.string.video_processing_failed)) { it.setContentText(name) }
            if (!isInProgress) stopSelf()
        }
    }

    /** Sends the file of [item] to the server's uploads (a web address is online already) and keeps it as a video asset of [context]. */
    private suspend fun upload(item: String, name: String, context: BrandKitContext): JSONObject {
        val api = ApiImpl(this)
        val url = if (item.isWebUrl()) item else {
            val file = File(Uri.parse(item).path ?: item)
            val sent = api.execute(AppConfig.apiBaseUrl, "uploads?name=" + Uri.encode(name), MethodType.POST, file.asRequestBody("video/mp4".toMediaType()),
                doNotAppendCredentials = false, parseErrorResponse = false, ignore403 = false)
            (sent.data as? JSONObject)?.optJSONObject("data")?.optString("url") ?: throw IOException("Upload of $name failed: ${sent.status}")
        }
        val saved = ApiRequest.request(api, BrandKitAssetType.VIDEO.apiPath(context.isCompany()), method = MethodType.POST,
            params = JSONObject().put("url", url).put("name", name).put("folder_id", 0))
        return (saved.data as? JSONObject)?.takeIf { saved.success } ?: throw IOException("Video asset of $name not kept: ${saved.status}")
    }
}
