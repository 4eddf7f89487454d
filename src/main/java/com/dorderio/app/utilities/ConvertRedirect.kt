package com.dorderio.app.utilities

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.util.ToastUtils
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.withArgs
import com.fluer.app.R
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The CONVERT target of a conversion's "action required" notification ("item": the upload's url,
 * "argAction"): where the user's choice is the pages (a split, PDF to images), they are picked with the
 * project pages picker and [PdfConvertService] converts the same file again with them. The screen closes
 * once they are picked or the picker is cancelled.
 */
class ConvertRedirect private constructor(activity: FragmentActivity, val url: String, val action: PdfConvertService.Action, val path: String) {
    private val activityRef = WeakReference(activity)

    fun onEventMainThread(event: BusEvent) {
        if (event.text != url || event.command != AppConfig.cmdPagesSelected && event.command != AppConfig.cmdPagesSelectionCancelled)
            return
        unsubscribe(this)
        val activity = activityRef.get() ?: return
        val pages = event.data as? IntArray
        // An empty page selection is treated as a cancelled request.
        if (pages?.isEmpty() == true)
            ToastUtils.show(activity, R.string.request_cancelled)
        else if (pages != null)
            activity.startService(activity.intentFor<PdfConvertService>("path" to path, "url" to url, "argAction" to action.name, "PAGES" to pages))
        activity.finish()
    }

    companion object {
        /**
         * Asks for the pages of the file uploaded to [redirect]'s item when its action converts chosen pages;
         * false for other actions (a merge's second file has no picker) and for a file this device no longer has.
         */
        fun pickPages(activity: FragmentActivity, redirect: RedirectTarget.Redirect): Boolean {
            val url = redirect.item ?: return false
            val action = PdfConvertService.Action.entries.firstOrNull { it.name == redirect.action } ?: return false
            if (action != PdfConvertService.Action.SPLIT_PDF && action != PdfConvertService.Action.PDF_TO_JPG && action != PdfConvertService.Action.PDF_TO_PNG)
                return false
            val path = Project.fromUrl(url, usagePrefs).path?.takeIf { File(it).exists() } ?: return false
            subscribe(ConvertRedirect(activity, url, action, path))
            activity.lifecycleScope.launch {
                val pages = JSONArray(List(pdfPageCount(File(path))) { JSONObject().put("id", it) })
                val project = JSONObject().put("id", url).put("title", File(path).name).put("pages", pages)
                DialogScreen.PROJECT_PAGES_PICKER.create().withArgs("argProject" to project.toString(), "item" to url)
                    .show(activity.supportFragmentManager, "pages")
            }
            return true
        }
    }
}
