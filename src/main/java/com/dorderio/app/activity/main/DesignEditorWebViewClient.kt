/*
 * Connects the design editor's WebView to its host activity, passing load events, errors and
 * navigation decisions back to the activity. Before the editor has loaded, GET requests for
 * cacheable brand-kit assets are answered as JSON from the local cache, and other GETs go through
 * the activity's own interception. Once the editor has loaded, every request passes through
 * untouched, but saves of the current page or design trigger a project reload after 5 seconds.
 * That reload is skipped while the activity's dontShowEditorPage counter is above zero; the
 * counter is decremented under a lock on the activity. A POST to the background-remover URL
 * restores the editor page state on the main thread.
 */
package com.dorderio.app.activity.main

import android.annotation.TargetApi
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.postEvent
import com.dorderio.app.utilities.brandKitId
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.editor.EditorWebViewClient
import com.dorderio.app.utilities.isBrandKitMode
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.runOnMainThread
import com.dorderio.core.util.log
import com.dorderio.core.util.optStringOrNull
import com.fluer.app.R
import java.io.ByteArrayInputStream
import org.json.JSONArray

class DesignEditorWebViewClient(private val activity: DesignEditorActivity, private val editorUrl: String) : EditorWebViewClient() {
    /**
     * Only cacheable asset types are checked when intercepting GETs, and the list is computed once
     * per client.
     */
    private val assetTypes = BrandKitAssetType.values().filter { it.isCacheable }
    private val REGEX_BACKGROUND_REMOVER by lazy {
        Regex("""https?://(www\.)?${Dorderio.config?.optJSONObject("background_remover")?.optStringOrNull("inbuilt_background_remover_url") ?: "clippingmagic\\.com/api/v1/edit/"}.+""")
    }

    companion object {
        /**
         * When reloadBilling is true, progress was shown before the delay, so it is hidden in the
         * completion callback; otherwise nothing needs hiding.
         */
        private fun refreshEditor(activity: DesignEditorActivity, reloadBilling: Boolean) {
            activity.updateProject(reloadBilling) {
                if (reloadBilling) {
                    activity.hideProgress()
                }
            }
        }

        private fun showEditorPage(activity: DesignEditorActivity) {
            // peek takes the top history state without removing it; undo/redo, mode and UI are
            // then refreshed in that order.
            activity.currentState = activity.stateHistory.peek()

            activity.refreshUndo(fromUser = true)
            activity.refreshRedo(fromUser = true)

            activity.leaveCurrentMode(leaveFromCreate = false)

            activity.refreshEditorUi()
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        // Broadcasts that the WebView finished loading.
        postEvent("cmdWebViewLoaded")
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // Older error callback, forwarded unchanged.
        activity.onWebViewError(failingUrl, description, errorCode)
    }

    @TargetApi(23)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // A missing error object is reported with code -1.
        activity.onWebViewError(request?.url?.toString(), error?.description, error?.errorCode ?: -1)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Any SSL error cancels the load; the handler's proceed is never called.
        handler?.cancel()
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // This callback runs off the main thread, which is why the counter below is synchronized
        // and the UI work is posted with runOnMainThread.
        if (activity.isEditorLoaded) {
            val url = request?.url?.toString()

            // currentPage is 1-based: with projectId "p1" and page 2 having id "x", the match is
            // apiBaseUrl + "business/projects/p1/pages/x"; the design PATCH uses brandKitId in
            // brand-kit mode, else companyId.
            val fromEditor =
                    (request?.let { it.method == "PUT" || it.method == "PATCH" } == true && activity.projectId != null && url == "${AppConfig.apiBaseUrl}${String.format("business/projects/%s/pages", activity.projectId)}/${activity.project?.pages?.getOrNull(activity.currentPage - 1)?.id}") ||
                            (request?.method == "PATCH" && activity.projectId != null && url == "${AppConfig.apiBaseUrl}${String.format("brand/companies/%1\$s/designs/%2\$s", if (isBrandKitMode) brandKitId else companyId, activity.projectId)}")

            if (fromEditor) {
                // Skip the refresh while the activity still expects updates it triggered itself
                val shouldHide = synchronized(activity) {
                    // Each self-triggered save consumes one count, so a count of 2 suppresses the
                    // next two saves.
                    if (activity.dontShowEditorPage > 0) {
                        activity.dontShowEditorPage--
                        false
                    } else
                        true
                }
                if (shouldHide) {
                    // Progress is shown, and later hidden, only while the animations panel is
                    // open.
                    val isAnimatingLayers = activity.pullOutPanel.isOpen && activity.pullOutFragment?.screen == Screen.PULL_OUT_ANIMATIONS

                    log("Page properties set from editor, updating project in 5 seconds to get latest animation data")

                    if (isAnimatingLayers) {
                        activity.showProgress(R.string.loading)
                    }

                    // The 5-second delay matches the log message above.
                    runDelayed(5000L) {
                        refreshEditor(activity, reloadBilling = isAnimatingLayers)
                    }
                }
            } else if (request?.method == "POST" && url?.contains(REGEX_BACKGROUND_REMOVER) == true) {
                runOnMainThread {
                    showEditorPage(activity)
                }
            }

            // Once the editor has loaded, no request is replaced; each one falls through to the
            // default handling.
            return super.shouldInterceptRequest(view, request)
        } else {
            val url = request?.url?.toString()

            // The activity is told about every request made before the editor has loaded, not only
            // GETs.
            activity.onRequestIntercepted(url)

            if (request?.method == "GET" && url != null) {
                // The first type whose user or company path appears in the URL decides the
                // response; the return inside this inline forEach leaves shouldInterceptRequest
                // itself.
                assetTypes.forEach { type ->
                    if (!url.contains(type.apiPath(false)) &&
                        !url.contains(type.apiPath(true))
                    )
                        return@forEach

                    // The user path is tested first, so a URL containing both paths is served from
                    // user assets.
                    val assets = if (url.contains(type.apiPath(false)))
                        BrandKitContext.USER_ASSETS.cachedAssets(type)
                    else
                        BrandKitContext.COMPANY_ASSETS.cachedAssets(type)

                    // A null cache means no data for that type, so the request goes to the
                    // activity's interceptor.
                    return if (assets != null) {
                        log("Grabbed from cache for editor: $url - ${assets.size} elements")

                        val responseHeaders = activity.responseHeaders()
                        // An empty cached list is answered with 204 and an empty body.
                        if (assets.isEmpty()) {
                            val responseContentString = ""
                            val responseContentEncoding = "utf-8"
                            val responseMimeType = "application/json"

                            WebResourceResponse(
                                responseMimeType,
                                responseContentEncoding,
                                204,
                                "No Content",
                                responseHeaders,
                                ByteArrayInputStream(responseContentString.toByteArray())
                            )
                        } else {
                            val responseContent = JSONArray()

                            assets.forEach { asset ->
                                val json = asset.toJson().put("id", asset.id)
                                asset.licence?.let {
                                    json.put("licence", it)
                                }
                                responseContent.put(json)
                            }

                            val responseContentString = responseContent.toString()
                            val responseContentEncoding = "utf-8"
                            val responseMimeType = "application/json"

                            WebResourceResponse(
                                responseMimeType,
                                responseContentEncoding,
                                200,
                                "OK",
                                responseHeaders,
                                ByteArrayInputStream(responseContentString.toByteArray())
                            )
                        }
                    } else
                        activity.interceptRequest(url)
                }

                // Reached only when no cacheable type's path matched the URL.
                return activity.interceptRequest(url)
            } else {
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()

        // The editor's start URL is passed along so the activity can compare it with the requested
        // URL.
        return activity.overrideUrlLoading(url, editorUrl)
    }
}
