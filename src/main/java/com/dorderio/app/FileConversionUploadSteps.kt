package com.dorderio.app

import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.usagePrefs
import java.io.File
import okhttp3.Call

/** The upload steps of [FileConversionActivity.handleFile]: the call started, and the address the server answered. */
object FileConversionUploadSteps {

    /** Shows the upload in progress; closing the screen cancels it. */
    @JvmStatic
    fun onCallStarted(activity: FileConversionActivity, call: Call): Any {
        activity.setContentView(ProgressBar(activity))
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) call.cancel() })
        return Unit
    }

    /**
     * Keeps the upload's [url] (and which file it is, for the conversion's notification) and goes on with
     * the conversion given, else with the one the user picks. A merge is not offered: it needs a second
     * file, which this screen does not take.
     */
    @JvmStatic
    fun onResult(activity: FileConversionActivity, url: String): Any {
        val path = activity.intent.getStringExtra("path")
        usagePrefs.edit().putString("prefsKeyPathForUrl_$url", path).apply()
        activity.intent.putExtra("url", url)
        if (activity.intent.hasExtra("argAction"))
            return activity.proceed()
        val actions = PdfConvertService.Action.entries - PdfConvertService.Action.MERGE_PDF
        AlertDialog.Builder(activity).setTitle(File(path.orEmpty()).name)
            .setItems(actions.map { it.title() }.toTypedArray()) { _, which ->
                activity.intent.putExtra("argAction", actions[which].name)
                FileConversionProceedAction(activity).invoke()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> FileConversionCloseAction(activity).invoke() }
            .setOnCancelListener { FileConversionCloseAction(activity).invoke() }
            .show()
        return Unit
    }
}
