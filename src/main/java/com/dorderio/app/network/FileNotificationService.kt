package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.postFileDownloadEvent
import com.dorderio.app.model.BusEvent
import com.dorderio.core.base.localizedString
import com.dorderio.core.util.launchService
import com.fluer.app.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Downloads a file into the app's export folder under its name, with a notification under that name
 * (a progress bar when the size is known, else an indeterminate one). The outcome goes out as a bus
 * event: "cmdFileDownloadFinished" or "cmdFileDownloadFailed", with the URL as text, the name as
 * extraText and the file's path as data.
 */
class FileNotificationService : NotificationService() {
    private var running = 0

    override val isInProgress: Boolean get() = running > 0
    override val title: String get() = localizedString(R.string.downloading)

    override fun handleIntent(intent: Intent) {
        val url = intent.getStringExtra(EXTRA_URL) ?: return
        val name = intent.getStringExtra(EXTRA_NAME) ?: return
        val sized = intent.getBooleanExtra(EXTRA_SIZED, false)
        val file = File(exportDir(this), name)
        running++
        notifyProgress(name, name, indeterminate = !sized)
        scope.launch {
            val done = try {
                withContext(Dispatchers.IO) { download(url, file, name, sized) }
                true
            } catch (e: IOException) {
                file.delete()
                false
            }
            running--
            cancelNotification(name, notify = false)
            postFileDownloadEvent(BusEvent(if (done) "cmdFileDownloadFinished" else "cmdFileDownloadFailed", text = url, extraText = name, data = file.path))
            if (!isInProgress) stopSelf()
        }
    }

    private fun download(url: String, file: File, name: String, sized: Boolean) {
        Dorderio.httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("No body for $url")
            val total = body.contentLength()
            var read = 0L
            var shown = -1
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        read += n
                        val percent = if (sized && total > 0) (read * 100 / total).toInt() else -1
                        if (percent > shown) {
                            shown = percent
                            notify(null, name, name) { it.setOngoing(true).setProgress(100, percent, false) }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val EXTRA_URL = "item"
        const val EXTRA_NAME = "name"
        const val EXTRA_SIZED = "sized"

        /** Where downloaded files go. */
        fun exportDir(context: Context): File =
            File(context.getExternalFilesDir(null) ?: context.filesDir, "exports").apply { mkdirs() }

        /** Downloads [url] as [name], showing its progress. */
        fun download(url: String, name: String) = start(url, name, true)

        /** Downloads [url] as [name] when its size is not known. */
        fun downloadUnknownSize(url: String, name: String) = start(url, name, false)

        private fun start(url: String, name: String, sized: Boolean) {
            val context = Dorderio.instance
            context.launchService(Intent(context, FileNotificationService::class.java)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_NAME, name).putExtra(EXTRA_SIZED, sized))
        }
    }
}
