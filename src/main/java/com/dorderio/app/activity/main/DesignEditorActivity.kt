package com.dorderio.app.activity.main

import android.app.Dialog
import android.app.NotificationManager
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dorderio.app.network.NotificationService
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.app.utilities.App
import com.dorderio.core.base.gson
import com.dorderio.core.base.getStringRes
import com.dorderio.core.util.createNotificationChannel
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.logException
import com.fluer.app.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONException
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
        runBlocking { cancelNotifications(notificationManager, this@DesignEditorActivity.hashCode(), pendingExports) }
        networkCallback?.let { unregisterConnectivityCallback(applicationContext, it) }
        webView?.destroy()
        super.onDestroy()
    }

    fun onEventMainThread(event: BusEvent) {
        if (event.command == AppConfig.cmdDestroyEditor) finish()
        onActionEvent(event)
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
                fetchElementRestrictions()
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
                saveResult?.complete(true)
                if (jo?.has("elements") == true) saveIdPairs(jo)
            }
            "editor.page.saving.error" -> lifecycleScope.launch {
                saveResult?.complete(false)
                saveErrorFlow(jo, value as? JSONArray, value as? String, jo?.optBoolean("autosave") == true)
            }
            "editor.state" -> if (data != null) {
                stateHistory.push(data)
                currentState = data
            }
            else -> if (jo != null) onActionPageEvent(event, jo)
        }
    }

    private fun fetchElementRestrictions() {
        val id = projectId ?: return
        lifecycleScope.launch {
            val response = try {
                ApiRequest.request(ApiImpl(this@DesignEditorActivity), "brand/designs/$id/restrictions")
            } catch (e: IOException) {
                return@launch
            }
            loadElementRestrictions(ApiResponse(response.data as? JSONArray, response.code))
            checkPrintable()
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
        /** The loading notification of the editor's downloads; null when none is pending. */
        fun createDownloadNotificationBuilder(activity: DesignEditorActivity): NotificationCompat.Builder? {
            if (activity.pendingExports.isEmpty()) return null
            val channelId = activity.notificationManager.createNotificationChannel("1.downloads", getStringRes(R.string.downloading))
            return NotificationCompat.Builder(activity, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(activity.project?.title())
                .setContentText(activity.pendingExports.joinToString())
                .setOngoing(true)
                .setProgress(0, 0, true)
        }

        fun currentProject(activity: DesignEditorActivity): Project? = activity.currentProject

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

    // Actions once the design is saved, downloads and the canvas preview (issue 9).

    /** A file of the design being downloaded, named [name] (its notification's key). */
    class Export(val design: Project, val name: String) {
        override fun toString() = name
    }

    /** The answer of the save that [ensureSaved] waits for. */
    var saveResult: CompletableDeferred<Boolean>? = null
    val pendingExports = mutableListOf<Export>()
    val notificationManager: NotificationManager get() = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    val instanceKey: String get() = "editor_${projectId}_"
    val bottomBarAction = MutableStateFlow(EditorBottomBarAction.NONE)
    val restrictions: JSONObject get() = elementRestrictions
    private val projectJson: JSONObject get() = JSONObject(project?.json ?: "{}")
    val restrictedTemplate: Map<*, *>? get() = projectJson.optJSONObject("restricted_template")?.let { gson.fromJson(it.toString(), Map::class.java) }
    val proof: JSONObject? get() = projectJson.optJSONObject("proof")
    val canFinalizeProof: Boolean get() = proof?.optBoolean("can_finalize") == true
    var printTarget: String? = null
    var printPages: IntArray? = null
    /** The page index and URI of the canvas's last preview image. */
    var canvasPreview: Pair<Int, String>? = null
    val currentPageIndex: Int get() = currentPage - 1

    /** A page-order change waiting for the design to be saved, with the pages as they were. */
    var pendingEvent: BusEvent? = null
    val pendingItems = mutableListOf<DesignPage>()
    var pagesSnapshot: List<DesignPage> = emptyList()
    var pagesLock: List<DesignPage> = emptyList()
    var pendingPage: DesignPage? = null
    var deferred = false
    private val pullOutId = android.view.View.generateViewId()

    /** Runs [action] once the design is saved; nothing when the save failed. */
    fun finishSave(action: ActionOnSave, saved: Boolean) {
        if (!saved) return
        actionOnSave = action
        lifecycleScope.launch {
            DoWithCleanProjectAction(this@DesignEditorActivity, action)()
            actionOnSave = null
        }
    }

    /** The page's requests: an action on the saved design, a download, the canvas as an image. */
    private fun onActionPageEvent(event: String, jo: JSONObject) {
        when (event) {
            "editor.action" -> {
                printTarget = jo.optString("print_target").ifEmpty { printTarget }
                jo.optJSONArray("print_pages")?.let { a -> printPages = IntArray(a.length()) { a.getInt(it) } }
                finishSave(ActionOnSave.valueOf(jo.getString("action")), true)
            }
            "editor.download" -> downloadFile(jo.getString("url"), jo.getString("name"), jo.optLong("size").takeIf { it > 0 })
            "editor.canvas" -> {
                val bytes = Base64.decode(jo.getString("image").substringAfter(","), Base64.DEFAULT)
                val page = currentDesignPage ?: return
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
                lifecycleScope.launch(Dispatchers.IO) { generateDesignPreviewFromCanvasPage(page, bitmap) }
            }
        }
    }

    /** Downloads [url] as [name] ([size] when known) under the editor's loading notification. */
    fun downloadFile(url: String, name: String, size: Long?) {
        pendingExports += Export(project ?: return, name)
        lifecycleScope.launch {
            createDownloadNotificationBuilder(this@DesignEditorActivity)?.let { notificationManager.notifyLoading(this@DesignEditorActivity, it) }
            FileDownloadStarter(url, name)(size)
        }
    }

    private fun onActionEvent(event: BusEvent) {
        when (event.command) {
            AppConfig.cmdPagesSelected -> if (event.text == instanceKey + hashCode())
                startActivity(intentFor<SchedulePostActivity>("argProject" to project!!.toJson(), "index" to (event.data as IntArray).first()))
            "cmdFileDownloadFinished", "cmdFileDownloadFailed" -> {
                val export = pendingExports.firstOrNull { it.name == event.extraText } ?: return
                pendingExports -= export
                lifecycleScope.launch {
                    if (event.command == "cmdFileDownloadFailed")
                        FailedDownloadNotifier(NotificationService.notificationId(export.toString()), this@DesignEditorActivity, export.name, export)(notificationManager)
                    if (pendingExports.isNotEmpty()) DownloadNotificationRefresher(this@DesignEditorActivity.hashCode(), this@DesignEditorActivity)(notificationManager)
                    else {
                        notificationManager.cancel(this@DesignEditorActivity.hashCode())
                        if (event.command == "cmdFileDownloadFinished") showLoadingFinishedToast()
                    }
                }
            }
            // A new page order from the page-order pull-out waits for unsaved changes to be saved.
            AppConfig.cmdUpdateProjectInEditor -> if (hasUnsavedChanges) {
                pendingEvent = event
                pagesSnapshot = project?.pages.orEmpty()
                pagesLock = pagesSnapshot
                applyPagesLock(pagesLock)
                finishSave(ActionOnSave.DEFER_EVENT, true)
            } else applyEvent(event)
        }
    }

    fun applyEvent(event: BusEvent) {
        pendingEvent = null
        deferred = false
        webView?.callBridge("pages", "order", event.data.toString())
    }

    private fun pageIds(pages: List<DesignPage>) = JSONArray(pages.map { it.id }).toString()

    fun applyPages(pages: List<DesignPage>) {
        webView?.callBridge("pages", "apply", pageIds(pages))
    }

    /** Locks [pages] on the page (an empty list unlocks all). */
    fun applyPagesLock(pages: List<DesignPage>) {
        webView?.callBridge("pages", "lock", pageIds(pages))
    }

    fun addPages(pages: List<DesignPage>) {
        webView?.callBridge("pages", "add", pageIds(pages))
    }

    /** The preview of the page shown: the canvas's image when there is one, else the design's own. */
    fun previewUrl(): String? = canvasPreview?.takeIf { it.first == currentPageIndex }?.second ?: project?.url

    /** Shares the design to [app]. */
    fun shareWith(app: App) {
        val url = project?.url ?: previewUrl() ?: return
        lifecycleScope.launch { openInstalledAppUrl(this@DesignEditorActivity, app, url) }
    }

    fun checkProof(final: Boolean) {
        webView?.callBridge("proof", if (final) "finalize" else "check", proof.toString())
    }

    fun showDialog(fragment: DialogFragment) = fragment.show(supportFragmentManager, fragment.javaClass.simpleName)

    fun runOnActivity(activity: DesignEditorActivity, block: (DesignEditorActivity) -> Unit) = runOnUiThread { block(activity) }

    /** Shows [fragment] in the pull-out panel over the page. */
    fun openPullOut(fragment: Fragment, animate: Boolean) {
        val root = findViewById<ViewGroup>(android.R.id.content)
        if (root.findViewById<View>(pullOutId) == null) root.addView(FrameLayout(this).apply { id = pullOutId })
        supportFragmentManager.beginTransaction().apply { if (animate) setCustomAnimations(android.R.anim.slide_in_left, 0) }
            .replace(pullOutId, fragment).commit()
        pullOutFragment = fragment as? ScreenFragment
        pullOutPanel.isOpen = true
    }

    /** Checks with the server whether the design can be printed, for the print buttons. */
    private fun checkPrintable() {
        if (projectId == null) return
        lifecycleScope.launch {
            try {
                loadRestrictions()
            } catch (e: IOException) {
                logException(5, e)
            } catch (e: JSONException) {
                logException(5, e)
            }
        }
    }

    /** Shows the page's print buttons when the design can be printed. */
    fun updatePrintButtons() {
        webView?.callBridge("ui", "print_buttons", "${project?.isPrintable == true}")
    }
}
