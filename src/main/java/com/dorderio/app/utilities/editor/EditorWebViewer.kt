package com.dorderio.app.utilities.editor

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.JavascriptInterface
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.core.base.runOnMainThread
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.loadWebString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps one editor web view made ahead of time, so the editor opens faster: it loads the editor page, which
 * registers the user's push subscription once it says it is loaded, and the next editor opened takes it.
 */
object EditorWebViewer {
    var webView: EditorWebView? = null
        private set

    /** The prepared page's events, until an editor takes the view. */
    object PreparedPageBridge {
        @JavascriptInterface
        fun postMessage(event: String, data: String?) {
            if (event == "editor.loaded") runOnMainThread { webView?.registerPushSubscription() }
        }
    }

    /** Makes the view for this application, unless it has one, and loads the editor page into it. */
    suspend fun prepare(context: Context) = withContext(Dispatchers.Main.immediate) {
        if (webView?.context?.applicationContext === context.applicationContext) return@withContext
        val view = EditorWebView(MutableContextWrapper(context.applicationContext), PreparedPageBridge).also { webView = it }
        Dorderio.instance.applicationScope.launchSafely {
            val page = context.applicationContext.loadWebString()
            withContext(Dispatchers.Main) {
                if (webView === view) view.loadDataWithBaseURL(AppConfig.websiteUrl + AppConfig.editorPath, page, "text/html", "utf-8", null)
            }
        }
    }

    /** Hands the view prepared in this application to the editor [activity], whose page events go to [bridge]; null when there is none. */
    fun take(activity: Activity, bridge: Any): EditorWebView? =
        webView?.takeIf { it.context.applicationContext === activity.applicationContext }?.also {
            webView = null
            (it.context as MutableContextWrapper).baseContext = activity
            it.addJavascriptInterface(bridge, "AndroidBridge")
        }
}
