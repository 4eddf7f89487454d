package com.dorderio.app.activity.main

import android.webkit.WebView

/** Scripts the editor runs on the page's elements. */
object ElementScripts {
    /** Sets the properties `prefix + value + suffix` (a script object) on the element [elementId]. */
    fun updateElement(prefix: String, value: String, suffix: String, webView: WebView, elementId: String) {
        webView.evaluateJavascript("AppBridge.elements.call('update', ${org.json.JSONObject.quote(elementId)}, $prefix$value$suffix)", null)
    }
}
