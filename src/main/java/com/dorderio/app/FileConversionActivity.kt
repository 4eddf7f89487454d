package com.dorderio.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.toUploadType
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.userToken
import com.dorderio.core.util.MediaProvider
import com.dorderio.core.util.ToastUtils
import com.dorderio.core.util.intentFor
import com.fluer.app.R
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Converts a PDF shared to the app (its EXTRA_STREAM) or opened with it (the intent's data) with a
 * conversion ("argAction", a name of [PdfConvertService.Action]; asked for when not given): the file is
 * uploaded to the server, then [proceed] hands it to [PdfConvertService], whose notification carries on.
 */
class FileConversionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleFile()
    }

    /**
     * Keeps the file's path ("path") and uploads the file; [FileConversionUploadSteps] follows
     * the call and the address answered. A file that can't be read or uploaded ends the screen with a message.
     */
    fun handleFile() {
        @Suppress("DEPRECATION")
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: intent.data
        val file = uri?.let { runCatching { MediaProvider.resolveFile(it, this, true).second }.getOrNull() }?.takeIf { it.exists() }
        if (file == null) {
            ToastUtils.show(this, R.string.we_could_not_process_your_request_at_this_time)
            FileConversionFinishAction(this).invoke()
            return
        }
        intent.putExtra("path", file.path)
        val call = Dorderio.httpClient.newCall(Request.Builder().url(AppConfig.apiBaseUrl + "uploads?name=" + Uri.encode(file.name))
            .header("Authorization", Credentials.basic(userToken(), userHash()))
            .post(file.asRequestBody(toUploadType("pdf")!!.toMediaType())).build())
        FileConversionCallFunction().invoke(this, call)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = answered(call, null)

            override fun onResponse(call: Call, response: Response) =
                answered(call, response.use { r -> r.body?.string()?.takeIf { r.isSuccessful } })

            fun answered(call: Call, body: String?) {
                val url = body?.let { JSONObject(it).getJSONObject("data").getString("url") }
                if (!call.isCanceled()) runOnUiThread {
                    if (url != null) FileConversionStringFunction().invoke(this@FileConversionActivity, url)
                    else {
                        ToastUtils.show(this@FileConversionActivity, R.string.we_could_not_process_your_request_at_this_time)
                        FileConversionFinishAction(this@FileConversionActivity).invoke()
                    }
                }
            }
        })
    }

    /**
     * Hands the uploaded file to the conversion: its "path", "url", "argAction" and any "PAGES" given, with the app
     * to share the result with ("SHARE_TO_PACKAGE", "SHARE_TO_COMPONENT", zipped when "zip"); then closes.
     */
    fun proceed() {
        startService(intentFor<PdfConvertService>(
            "path" to intent.getStringExtra("path"),
            "url" to intent.getStringExtra("url"),
            "argAction" to intent.getStringExtra("argAction"),
            "PAGES" to intent.getIntArrayExtra("PAGES"),
            "SHARE_TO_PACKAGE" to intent.getStringExtra("SHARE_TO_PACKAGE"),
            "SHARE_TO_COMPONENT" to intent.getStringExtra("SHARE_TO_COMPONENT"),
            "zip" to intent.getBooleanExtra("zip", false)
        ))
        FileConversionFinishAction(this).invoke()
    }
}
