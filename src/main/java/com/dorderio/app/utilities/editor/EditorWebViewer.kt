package com.dorderio.app.utilities.editor

import android.content.Context
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Keeps one editor web view made ahead of time, so the editor opens faster. */
object EditorWebViewer {
    var webView: WebView? = null
        private set

    suspend fun prepare(context: Context) = withContext(Dispatchers.Main.immediate) {
        if (webView == null) webView = WebView(context)
    }
}
