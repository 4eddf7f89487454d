package com.dorderio.app.activity.main

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceResponse
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Company
import com.dorderio.app.model.DesignPage
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Project
import com.dorderio.app.model.cachedJson
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.EditorRepository
import com.dorderio.app.network.MethodType
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.editor.EditorWebView
import com.dorderio.app.utilities.getNetworkStatus
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.getLong
import com.dorderio.core.base.set
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.log
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The design editor: the editor web page in an [EditorWebView], joined to the app through the page's
 * bridge ([PageBridge] for its events, [EditorWebView.callBridge] for the app's commands), with the
 * connection watch, the project refetch, saving errors and unsaved-version restore around it.
 */
class DesignEditorActivity : StickerViewEditorActivity(EditorTopBarActionType.UNDO, EditorTopBarActionType.REDO, EditorTopBarActionType.LAYERS) {

    /** What to do once the design is saved. */
    enum class ActionOnSave { SHARE, DOWNLOAD, CONVERT, PRINT, ORDER_PRINT, CHECK_PROOF, CHECK_PROOF_FINAL, SCHEDULE, PAGES, RESIZE, VIEW, REOPEN, DEFER_EVENT }

    /** The side panel that shows [pullOutFragment] beside the page. */
    class PullOutPanel {
        var isOpen = false
    }

    val connectivityChecker get() = Dorderio.connectivityChecker
    val repository by lazy { EditorRepository(applicationContext) }

    var webView: EditorWebView? = null
    private var networkCallback: EditorNetworkCallback? = null

    var project: Project? = null
    val currentProject: Project? get() = project
    val projectId: String? get() = project?.id ?: intent.getStringExtra("argProjectId")
    var projectKey: String? = null
    var reloadPending = false
    var keepState = false
    val hasPages: Boolean get() = project?.pages?.isNotEmpty() == true
    /** The action waiting for the project to be refetched. */
    var pendingAction: ActionOnSave? = null
    var actionOnSave: ActionOnSave? = null

    /** The page shown, 1-based. */
    var currentPage = 1
    val currentPageNumber: Int get() = currentPage
    private val currentDesignPage: DesignPage? get() = project?.pages?.getOrNull(currentPage - 1)

    /** The version of the page's history the page last reported. */
    var historyVersion = 0
    val latestVersion: Long get() = historyVersion.toLong()
    var isStoredLocally = false
    val discardedPageIds = mutableSetOf<Long>()
    private var pendingRestore: DesignPage? = null
    private var designData: String? = null

    var isWebReady = false
    var isWebLoaded = false
    var isEditorLoaded = false
    val isLoaded: Boolean get() = isEditorLoaded
    /** -1 when loading the editor failed, 0 while it loads, 1 once the page said it is loaded. */
    var editorLoadState = 0
    val isLocal: Boolean get() = projectId == null
    var editorUrl: String? = null
    /** How many of the page's own saves are still to come back without a project refresh. */
    var dontShowEditorPage = 0
    var currentState: String? = null
    val stateHistory = java.util.ArrayDeque<String>()
    val pullOutPanel = PullOutPanel()
    var pullOutFragment: ScreenFragment? = null
    var progressDialog: Dialog? = null
    var connectionBarRef: WeakReference<Snackbar>? = null

    val licensedElements = mutableMapOf<String, Licenseable>()
    val licenseables = mutableMapOf<String, Licenseable>()
    val elementRestrictions = JSONObject()

    var dOffline: Dialog? = null
    var postponeMessages = false
    var savingIssueSupportBlocked = false
    /** The local version the last saving issue was reported at; -1 when none was. */
    var savingIssueVersion = -1
    var initialNetworkStatus = ""
    private var networkStatusAtSave = ""
    var hasUnsavedChanges = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        project = projectFromIntent(intent)
        projectKey = project?.key
        editorUrl = AppConfig.websiteUrl + AppConfig.editorPath + (projectId ?: "")
        initialNetworkStatus = getNetworkStatus()
        networkStatusAtSave = initialNetworkStatus
        webView = EditorWebView(this, PageBridge()).apply { webViewClient = DesignEditorWebViewClient(this@DesignEditorActivity, editorUrl!!) }
        setContentView(FrameLayout(this).apply { addView(webView) })
        networkCallback = EditorNetworkCallback(this)
        registerEvents(this)
        lifecycleScope.launch {
            showEditor()
            loadEditor(intent.getStringExtra("argUrlString"), false)
        }
    }

    override fun onDestroy() {
        unregisterEvents(this)
        networkCallback?.let { unregisterConnectivityCallback(applicationContext, it) }
        webView?.destroy()
        super.onDestroy()
    }

    fun onEventMainThread(event: BusEvent) {
        if (event.command == AppConfig.cmdDestroyEditor) finish()
    }

    /** Loads the editor: the page at [url] when given, else the editor page of the site for this design. */
    fun loadEditor(url: String?, reload: Boolean) {
        if (reload) isEditorLoaded = false
        editorLoadState = 0
        if (url != null) {
            webView?.loadUrl(url)
            return
        }
        lifecycleScope.launch {
            try {
                WebStringLoader(this@DesignEditorActivity)()
            } catch (e: IOException) {
                onWebViewError(editorUrl, e.message, -1)
            }
        }
    }

    /** The page's events: posted from the page's script thread, handled on the main thread. */
    inner class PageBridge {
        @JavascriptInterface
        fun postMessage(event: String, data: String?) {
            runOnUiThread { onPageEvent(event, data) }
        }
    }

    private fun onPageEvent(event: String, data: String?) {
        val value = data?.let { runCatching { JSONTokener(it).nextValue() }.getOrDefault(it) }
        val jo = value as? JSONObject
        when (event) {
            "editor.loaded" -> {
                isEditorLoaded = true
                isWebLoaded = true
                editorLoadState = 1
                historyVersion = jo?.optInt("version", historyVersion) ?: historyVersion
                loadRestrictions()
                checkUnsavedVersion()
            }
            "editor.page.changed" -> {
                currentPage = jo?.optInt("page", currentPage) ?: currentPage
                historyVersion = jo?.optInt("version", historyVersion) ?: historyVersion
                designData = jo?.opt("design")?.toString() ?: designData
                setUnsavedChanges(true)
            }
            "editor.page.saved" -> {
                setUnsavedChanges(false)
                if (jo?.has("elements") == true) saveIdPairs(jo)
            }
            "editor.page.saving.error" -> lifecycleScope.launch {
                saveErrorFlow(jo, value as? JSONArray, value as? String, jo?.optBoolean("autosave") == true)
            }
            "editor.state" -> if (data != null) {
                stateHistory.push(data)
                currentState = data
            }
        }
    }

    private fun loadRestrictions() {
        val id = projectId ?: return
        lifecycleScope.launch {
            val response = try {
                ApiRequest.request(ApiImpl(this@DesignEditorActivity), "brand/designs/$id/restrictions")
            } catch (e: IOException) {
                return@launch
            }
            loadElementRestrictions(ApiResponse(response.data as? JSONArray, response.code))
        }
    }

    /** Tells the page the restrictions of the template's elements. */
    fun applyRestrictions(restrictions: JSONArray) {
        webView?.callBridge("editor", "restrictions", restrictions.toString())
    }

    /** Offers the page's draft kept on the device when it is newer than what the page loaded. */
    private fun checkUnsavedVersion() {
        val page = currentDesignPage ?: return
        val stored = usagePrefs.getLong("prefsKeyLatestVersionStoredForId_${page.id}")
        if (page.id in discardedPageIds || !page.file.exists() || stored <= latestVersion) return
        pendingRestore = page
        lifecycleScope.launch { restoreHistoryVersion(CoroutineScopeHolder(this@DesignEditorActivity, lifecycleScope), page, stored.toInt()) }
    }

    fun restoreVersionBlock(version: Int, content: String, page: DesignPage) {
        if (pendingRestore == page) promptRestoreVersion(this, version, content, page)
    }

    fun clearPendingRestore() {
        pendingRestore = null
    }

    /** Tells the page to drop its draft of [page]; [discarded] when the user chose so. */
    fun deleteVersionDraft(page: DesignPage, discarded: Boolean) {
        webView?.callBridge("history", "discard", JSONObject().put("page", page.id).put("discarded", discarded).toString())
        isStoredLocally = false
    }

    /** Refetches the project, then hands it on ([done] runs when it is back). */
    fun updateProject(reloadBilling: Boolean, done: () -> Unit) {
        val id = projectId ?: return done()
        lifecycleScope.launch {
            val response = try {
                ApiRequest.request(ApiImpl(this@DesignEditorActivity), "brand/companies/$companyId/designs/$id")
            } catch (e: IOException) {
                null
            }
            onProjectRefetched(response?.let { ApiResponse(it.data as? JSONObject, it.code) }?.let(::parseDesignResponse), true, done)
        }
    }

    fun refreshUi() {
        title = project?.title()
    }

    fun refreshEditorUi() = refreshUi()

    fun refreshUndo(fromUser: Boolean) {
        webView?.callBridge("history", "refresh_undo", "$fromUser")
    }

    fun refreshRedo(fromUser: Boolean) {
        webView?.callBridge("history", "refresh_redo", "$fromUser")
    }

    fun leaveCurrentMode(leaveFromCreate: Boolean) {
        webView?.callBridge("editor", "leave_mode", "$leaveFromCreate")
    }

    fun onWebViewError(url: String?, description: CharSequence?, code: Int) {
        log("Editor web view error $code at $url: $description")
        if (url == null || url == editorUrl) editorLoadState = -1
    }

    fun onRequestIntercepted(url: String?) {
        log("Editor request before load: $url")
    }

    fun responseHeaders(): Map<String, String> = mapOf("Access-Control-Allow-Origin" to "*", "Cache-Control" to "no-cache")

    /** Offline, the page's calls are answered from the app's JSON cache; else they go to the network. */
    fun interceptRequest(url: String): WebResourceResponse? =
        if (isOnline(this)) null
        else cachedJson(url)?.let { WebResourceResponse("application/json", "utf-8", 200, "OK", responseHeaders(), it.toString().byteInputStream()) }

    /** Links away from the editor open in the browser. */
    fun overrideUrlLoading(url: String?, editorUrl: String): Boolean {
        if (url == null || url.startsWith(editorUrl)) return false
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    }

    fun showProgress(message: Int) {
        dismissProgress()
        progressDialog = AlertDialog.Builder(this).setMessage(message).setCancelable(false).show()
    }

    fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** Hides the progress; true when it was showing. */
    fun hideProgress(): Boolean = (progressDialog?.isShowing == true).also { dismissProgress() }

    /**
     * Shows a bar at the bottom, kept in [connectionBarRef]. Called off the main thread it is shown
     * from the main thread, and null comes back.
     */
    fun showSnackbar(text: Int, length: Int, backgroundColor: Int, actionTitle: Int? = null, listener: (() -> Unit)? = null): Snackbar? {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { showSnackbar(text, length, backgroundColor, actionTitle, listener) }
            return null
        }
        val bar = Snackbar.make(findViewById(android.R.id.content), text, length)
        bar.view.setBackgroundColor(backgroundColor)
        if (actionTitle != null) bar.setAction(actionTitle) { listener?.invoke() }
        bar.show()
        connectionBarRef = WeakReference(bar)
        return bar
    }

    fun str(id: Int): String = getString(id)

    /** Signs in again with the session's credentials; the user's company comes back with the answer. */
    suspend fun trySilentSignIn(reason: String): Pair<Boolean, Company?> {
        log("Silent sign-in: $reason")
        val response = try {
            ApiRequest.request(ApiImpl(this), "business/users/me")
        } catch (e: IOException) {
            return false to null
        }
        val user = (response.data as? JSONObject)?.optJSONObject("data")
        if (response.success) userPrefs().edit().putLong("prefsKeyLastSignInTime", System.currentTimeMillis()).apply()
        return response.success to user?.optJSONObject("company")?.let { Company(it) }
    }

    /** Asks the page to save the design. */
    fun saveDesign(autoSave: Boolean, reason: String) {
        log("Saving design $reason")
        networkStatusAtSave = getNetworkStatus()
        webView?.callBridge("project", "save", JSONObject().put("autosave", autoSave).toString())
    }

    fun retrySave(autoSave: Boolean, reason: String) = saveDesign(autoSave, "retry $reason")

    fun saveNow(s: String) = saveDesign(false, s)

    /** The network status when the last save was asked for. */
    fun lastNetworkStatus(): String = networkStatusAtSave

    fun localVersion(): Int = historyVersion

    /** Keeps the page's latest design on the device with its version; false when there is none to keep. */
    fun storeDesignLocally(): Boolean {
        val page = currentDesignPage ?: return false
        val design = designData ?: return false
        page.file.writeText(design)
        usagePrefs.set("prefsKeyLatestVersionStoredForId_${page.id}", latestVersion)
        isStoredLocally = true
        return true
    }

    fun closeSupportPopups() {
        dOffline?.dismiss()
    }

    fun setUnsavedChanges(unsaved: Boolean) {
        hasUnsavedChanges = unsaved
    }

    fun setOfflineDialog(dialog: Dialog?) {
        dOffline = dialog
    }

    fun showStatusMessage(title: String, message: String, informedDesignStoredLocally: Boolean = false) {
        webView?.callBridge("ui", "status", JSONObject().put("title", title).put("message", message)
            .put("stored_locally", informedDesignStoredLocally).toString())
    }

    /** The licensable assets of the design not licensed yet: the page's shopping cart. */
    fun cartItems(): List<Licenseable> = licenseables.filterKeys { it !in licensedElements }.values.toList()

    fun clearShoppingCart(done: () -> Unit) {
        licenseables.keys.retainAll(licensedElements.keys)
        webView?.callBridge("cart", "clear", "null")
        done()
    }

    fun saveIdPairs(joParams: JSONObject) = updateLicenseIds(joParams, this)

    fun pendingSaveAction(): Any? = actionOnSave

    fun showShoppingCart(exportFlow: ExportFlow?) {
        webView?.callBridge("cart", "show", JSONObject.quote(exportFlow?.name.orEmpty()))
    }

    fun clearEditorState() {
        stateHistory.clear()
        currentState = null
        designData = null
        setUnsavedChanges(false)
    }

    /** Sends the support desk the saving issue with the editor's log. */
    fun contactSupport(reason: String, e: Exception) {
        savingIssueVersion = localVersion()
        val page = currentDesignPage
        val joData = JSONObject().put("project", projectId).put("version", localVersion()).put("network", lastNetworkStatus())
        val log = JSONObject().put("states", JSONArray(stateHistory.toList())).put("design", designData).toString()
        lifecycleScope.launch { sendFeedbackLog(log, reason, joData, page?.id ?: -1, e.toString()) }
    }

    /** Support may be asked again once the design has changed since the last report. */
    fun canContactSupportAgain(): Boolean = localVersion() > savingIssueVersion

    fun closeEditor() = finish()

    companion object {
        fun onWebStringLoaded(activity: DesignEditorActivity, webString: String) {
            activity.isWebReady = true
            activity.webView?.loadDataWithBaseURL(activity.editorUrl, webString, "text/html", "utf-8", null)
        }

        /** Sends feedback to the support desk, with the editor's [log] when there is one. */
        fun sendFeedback(activity: DesignEditorActivity, reason: String, joData: JSONObject, pageId: Long, error: String, log: File?) {
            val feedback = JSONObject().put("reason", reason).put("data", joData).put("page_id", pageId).put("error", error)
                .put("log", log?.readText())
            activity.lifecycleScope.launch {
                try {
                    ApiRequest.request(ApiImpl(activity), "business/feedback", method = MethodType.POST, params = feedback)
                } catch (e: IOException) {
                    com.dorderio.core.util.ErrorReporter.report(e)
                }
            }
        }
    }
}
