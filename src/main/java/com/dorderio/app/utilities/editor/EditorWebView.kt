package com.dorderio.app.utilities.editor

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/** The editor's web view clients. */
open class EditorWebViewClient : WebViewClient()

/**
 * The web view of the editor page and the bridge between the two: the app calls the page's
 * `AppBridge.<module>.call(method, args)`; the page posts its events to the [bridge] object, which
 * it finds as `AndroidBridge`.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class EditorWebView(context: Context, bridge: Any) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(bridge, "AndroidBridge")
    }

    fun evaluateJavascript(script: String) = evaluateJavascript(script, null)

    fun callBridge(module: String, method: String, args: String) = evaluateJavascript("AppBridge.$module.call('$method', $args)")

    /** Has the page register the signed-in user's push subscription. */
    fun registerPushSubscription() = callBridge("push", "register", "null")

}
