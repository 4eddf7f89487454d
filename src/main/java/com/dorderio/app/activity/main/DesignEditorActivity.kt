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
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.app.utilities.App
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.gson
import com.dorderio.core.base.getStringRes
import com.dorderio.core.util.createIntent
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
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceResponse
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.ColorPicker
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
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.getNetworkStatus
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.replaceYouTubeVideo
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
import android.graphics.Color
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.showGenericError
import com.dorderio.app.viewmodel.qrcode.QrViewModal
import com.dorderio.app.viewmodel.qrcode.QrViewModel
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.optNullableString
import com.dorderio.core.util.toast
import com.dorderio.core.util.webState
import java.util.Collections
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.min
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
    /** Completes once the project is known: given by the intent, or fetched when only its id was. */
    private val projectReady = CompletableDeferred<Unit>()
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
        intent.getStringExtra(AppConfig.argLicenseable)?.let { gson.fromJson(it, Licenseable::class.java) }
            ?.takeIf { it.licenseId.isNotEmpty() }?.let { licenseables[it.licenseId] = it }
        editorUrl = AppConfig.websiteUrl + AppConfig.editorPath + (projectId ?: "")
        initialNetworkStatus = getNetworkStatus()
        networkStatusAtSave = initialNetworkStatus
        // The web view prepared after sign-in, when there is one.
        val bridge = PageBridge()
        webView = (EditorWebViewer.take(this, bridge) ?: EditorWebView(this, bridge)).apply { webViewClient = DesignEditorWebViewClient(this@DesignEditorActivity, editorUrl!!) }
        setContentView(FrameLayout(this).apply { addView(webView) })
        networkCallback = EditorNetworkCallback(this)
        registerEvents(this)
        lifecycleScope.launch {
            showEditor()
            loadEditor(intent.getStringExtra("argUrlString"), false)
        }
        if (project == null && projectId != null) updateProject(false) { rememberLastEdited() } else rememberLastEdited()
    }

    /** Keeps the design being edited, so the save service can offer it again after the app was stopped. */
    private fun rememberLastEdited() {
        usagePrefs.edit().putString(AppConfig.prefsLastEditedDesignProject, projectId).putString("prefsKeyLastEditedProjectName", project?.title).apply()
        projectReady.complete(Unit)
    }

    /** Hands the editor's save outcome ([extras]) to [EditorSaveService]: a running one hears it on the bus, else it is started. */
    fun notifySaveService(vararg extras: Pair<String, Any?>) {
        val intent = createIntent(this, EditorSaveService::class.java, "item" to projectId, "argProject" to project?.toJson(), *extras)
        if (EditorSaveService.isRunning && Build.VERSION.SDK_INT > 30) BusEvent(AppConfig.cmdNotifyEditorSaveService, intent).post() else startService(intent)
    }

    override fun onDestroy() {
        unregisterEvents(this)
        runBlocking { cancelNotifications(notificationManager, this@DesignEditorActivity.hashCode(), pendingExports) }
        networkCallback?.let { unregisterConnectivityCallback(applicationContext, it) }
        dismissProgress()
        closeSupportPopups()
        webView?.destroy()
        super.onDestroy()
    }

    fun onEventMainThread(event: BusEvent) {
        if (event.command == AppConfig.cmdDestroyEditor) finish()
        if (event.command == AppConfig.cmdRegisterPushSubscription) webView?.registerPushSubscription()
        onEditorEvent(event)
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
                lifecycleScope.launch {
                    projectReady.await()
                    checkUnsavedVersion()
                }
            }
            "editor.page.changed" -> {
                currentPage = jo?.optInt("page", currentPage) ?: currentPage
                historyVersion = jo?.optInt("version", historyVersion) ?: historyVersion
                designData = jo?.opt("design")?.toString() ?: designData
                setUnsavedChanges(true)
            }
            "editor.page.saved" -> {
                setUnsavedChanges(false)
                notifySaveService(EditorSaveService.EXTRA_SAVED to true)
                saveResult?.complete(true)
                if (jo?.has("elements") == true) saveIdPairs(jo)
            }
            "editor.page.saving.error" -> lifecycleScope.launch {
                saveResult?.complete(false)
                saveErrorFlow(jo, value as? JSONArray, value as? String, jo?.optBoolean("autosave") == true)
            }
            // The page's shopping cart checks out ("flow": the export it blocked, if any): the licence screen opens with the cart's items.
            "editor.cart.checkout" -> {
                checkoutFlow = ExportFlow.entries.firstOrNull { it.name == jo?.optString("flow") }
                startActivityForResult(intentFor<ContainerActivity>(ContainerActivity.EXTRA_SCREEN to Screen.LICENSE_PAYMENT,
                    AppConfig.argLicenseables to gson.toJson(cartItems())), AppConfig.requestCode9200)
            }
            "editor.state" -> if (data != null) {
                stateHistory.push(data)
                currentState = data
            }
            else -> {
                onElementEvent(event, jo)
                if (jo != null) onActionPageEvent(event, jo)
            }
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
        notifySaveService()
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

    /** The export the cart's checkout was blocking; null for a plain save. */
    private var checkoutFlow: ExportFlow? = null

    /** The licence screen's answer to the cart's checkout. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConfig.requestCode9200 && resultCode == RESULT_OK) onCartLicensed(JSONArray(data?.getStringExtra("argLicensedAssets") ?: "[]"))
    }

    /** The cart's items licensed as [assets] (each naming its "license") count as licensed; the page is told, and the blocked save or export goes on. */
    private fun onCartLicensed(assets: JSONArray) {
        val ids = (0 until assets.length()).map { assets.getJSONObject(it).optString("license") }.toSet()
        licensedElements += licenseables.filterValues { it.licenseId in ids }
        webView?.callBridge("cart", "licensed", assets.toString())
        checkoutFlow?.let { finishSave(ActionOnSave.valueOf(it.name), true) } ?: saveNow("after licensing the shopping cart")
        checkoutFlow = null
    }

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

        /**
         * Hands [cb] the layers of [elements] in page order, each followed by the layers of its group
         * ([depth] deep, in [layer]); [inSelection] marks them as the selected ones.
         */
        suspend fun loadLayers(holder: CoroutineScopeHolder<DesignEditorActivity>, elements: List<EditorElement>, inSelection: Boolean,
                               designJson: JSONObject?, layer: EditorElement?, depth: Int, cb: (List<EditorElement>) -> Unit) {
            val layers = mutableListOf<EditorElement>()
            for (element in elements) {
                element.depth = depth
                element.parentId = layer?.id
                layers += element
                val group = element.json.optJSONArray("elements") ?: continue
                val children = List(group.length()) { EditorElement(group.getJSONObject(it), designJson, element.page, holder.reference.get(), inSelection) }
                loadLayers(holder, children, inSelection, designJson, element, depth + 1) { layers += it }
            }
            cb(layers)
        }
    }

    // Photos, videos, element actions, layers, colours and QR codes.

    /** What an element is aligned to; the order is the alignment spinner's. */
    enum class AlignRelativeTo { PAGE, SELECTION }

    enum class Alignment { LEFT, CENTER, RIGHT, TOP, MIDDLE, BOTTOM }

    private val holder by lazy { CoroutineScopeHolder(this, lifecycleScope) }

    /** The selected elements, as the page last told. */
    var elements: List<EditorElement>? = null
    /** The element actions offered for them. */
    var items: List<ElementAction>? = null
    val designJson: JSONObject? get() = designData?.let { runCatching { JSONObject(it) }.getOrNull() }

    /** Web images are preloaded by the page while it adds them. */
    var preloadEnabled = true
    /** The ids of the photos sent to the page as data that it has not added yet. */
    val base64UploadIds: MutableSet<String>? = Collections.synchronizedSet(mutableSetOf())
    /** The images being replaced by a photo, by the upload's id. */
    private val replacedImages = Collections.synchronizedMap(mutableMapOf<String, String>())
    private var pickedPhoto: Media? = null
    /** What the page last asked media for. */
    private var requestedMediaFlow: MediaPickingFlow? = null
    /** Whether photos are on their way into the page. */
    val isLoading = MutableStateFlow(false)

    val qrViewModel by lazy {
        QrViewModel().also { vm ->
            lifecycleScope.launch {
                var shown: QrViewModal? = null
                vm.state.collect { shown = observeQrViewModel(it, shown) }
            }
        }
    }
    val qrMenuVisible = MutableStateFlow(false)
    val qrColorsVisible = MutableStateFlow(false)

    /** The editor's events from its panels and pickers. */
    private fun onEditorEvent(event: BusEvent) {
        when (event.command) {
            AppConfig.cmdMediaSelected -> (event.data as? Media)?.let { onMediaPicked(it, event.items?.firstOrNull() as? MediaPickingFlow ?: requestedMediaFlow) }
            AppConfig.cmdExecuteElementAction -> (event.data as? ElementAction)?.let { handleElementAction(it) }
            AppConfig.cmdRequestLayers -> lifecycleScope.launch {
                LayerLoader(layerElements(), false, this@DesignEditorActivity) { BusEvent(AppConfig.cmdShowLayers, items = it).post() }.run(holder)
            }
            AppConfig.cmdReloadLayer -> {
                val page = currentDesignPage ?: return
                val raw = layerElements().firstOrNull { it.id == event.text }?.json?.toString()
                lifecycleScope.launch { holder.prepareLayers(page.id.toString(), raw, this@DesignEditorActivity, page) { BusEvent(AppConfig.cmdAddLayers, items = it).post() } }
            }
            AppConfig.cmdRequestColors -> lifecycleScope.launch { showColors(event.items.orEmpty().filterIsInstance<Int>()) }
            // The video upload service hands back a video uploaded for the design, or its failure.
            AppConfig.cmdFileUploaded, AppConfig.cmdFileUploadFail ->
                (event.data as? Media)?.let { handleVideoUpdateResult(event.item as? Throwable, this, it, null) }
        }
    }

    /** The page's events about its elements. */
    private fun onElementEvent(event: String, jo: JSONObject?) {
        when (event) {
            "editor.busy" -> webState().isBusy = jo?.optBoolean("busy") == true
            "editor.elements.selected" -> {
                val selected = jo?.optJSONArray("elements") ?: JSONArray()
                elements = List(selected.length()) { EditorElement(selected.getJSONObject(it), designJson, currentDesignPage, this, true) }
                updateElementActions(getElementActions())
            }
            "editor.element.updated" -> {
                val id = jo?.optString("id") ?: return
                val params = jo.optJSONObject("params")
                val element = elements?.firstOrNull { it.id == id }
                lifecycleScope.launch {
                    when {
                        params?.has("source") == true -> holder.applySourceUrl(params, id)
                        element?.type == "background" -> BackgroundElementActionsUpdater(element.apply { url = params?.optNullableString("url") })(holder)
                        element?.type == "youtube" -> holder.updateVideoElement(element.apply { url = params?.optNullableString("url") }, this@DesignEditorActivity)
                    }
                }
            }
            // The page asks for media: the media source picker opens in the pull-out, for what the page names.
            "editor.media.requested" -> {
                requestedMediaFlow = MediaPickingFlow.entries.firstOrNull { it.name == jo?.optString("flow") }
                openPullOut(Screen.MEDIA_SOURCE_PICKER.create(), true)
            }
            "editor.image.added" -> {
                val uploadId = jo?.optString("upload_id")
                base64UploadIds?.remove(uploadId)
                updateRelevantImageStatus()
                setRelevantImages(getRelevantImages())
            }
        }
    }

    /** The elements of the page shown, from the design. */
    private fun layerElements(): List<EditorElement> {
        val all = designJson?.optJSONArray("elements") ?: return emptyList()
        return (0 until all.length()).mapNotNull { all.optJSONObject(it) }.map { EditorElement(it, designJson, currentDesignPage, this, false) }
    }

    /**
     * A photo or video picked for the design: a video is made into a video project, a photo for the
     * background or a selected image replaces it, any other photo is added to the page.
     */
    fun onMediaPicked(media: Media, flow: MediaPickingFlow?) {
        if (media.isVideo || flow == MediaPickingFlow.EDITOR_VIDEO) {
            val uri = media.fileUrl ?: media.path.ifEmpty { null }
            val replacing = elements.orEmpty().any { it.type == "youtube" }
            lifecycleScope.launch { handleProceed(uri, this@DesignEditorActivity, replacing, media.path.endsWith(".gif", true), media) }
        } else if (flow == MediaPickingFlow.EDITOR_BACKGROUND || media.willReplaceSvgId != null) {
            val uploadId = "BASE64_" + UUID.randomUUID()
            replacedImages[uploadId] = media.willReplaceSvgId ?: "background"
            lifecycleScope.launch { holder.updateRelevantImageWithPhoto(media, uploadId, flow ?: MediaPickingFlow.EDITOR_PHOTO, false) }
        } else {
            pickedPhoto = media
            lifecycleScope.launch { with(AddPhotoToCanvas(media, canvasSize(), PHOTO_SCALE, this@DesignEditorActivity, flow)) { holder.invoke() } }
        }
    }

    /**
     * A video uploaded for the design goes in as it is, not made into a video project again: in place of the selected
     * YouTube video when it was made for it, else onto the page.
     */
    fun onVideoPicked(video: Media, flow: MediaPickingFlow) {
        if (video.willReplaceSvgId == "youtube") replaceYouTubeVideo(video)
        else webView?.callBridge("elements", "add_video", JSONObject().put("url", video.fileUrl ?: video.path)
            .put("background", flow == MediaPickingFlow.EDITOR_BACKGROUND).toString())
    }

    fun onVideoFailed() = toast(R.string.video_processing_failed)

    private fun canvasSize() = Size(designJson?.optDouble("width", 1080.0)?.toFloat() ?: 1080f, designJson?.optDouble("height", 1080.0)?.toFloat() ?: 1080f)

    /** The size of a photo of [photoSize] fitted into [scale] of the canvas, and its place in the middle. */
    fun getSizeAndPosition(photoSize: Size, canvasSize: Size, scale: Float): Pair<JSONObject, JSONObject> {
        val fit = min(canvasSize.width * scale / photoSize.width, canvasSize.height * scale / photoSize.height)
        val width = photoSize.width * fit
        val height = photoSize.height * fit
        return JSONObject().put("width", width.toDouble()).put("height", height.toDouble()) to
            JSONObject().put("x", (canvasSize.width - width) / 2.0).put("y", (canvasSize.height - height) / 2.0)
    }

    /** Tells the page to add the [image] at [size] and [position]; [uploadId] comes back once it is added. */
    fun addImageAsync(photo: Media, size: JSONObject, position: JSONObject, activity: DesignEditorActivity, uploadId: String,
                      flow: MediaPickingFlow?, image: JSONObject) {
        activity.webView?.callBridge("elements", "add_image", JSONObject().put("image", image).put("size", size).put("position", position)
            .put("upload_id", uploadId).put("background", flow == MediaPickingFlow.EDITOR_BACKGROUND).put("licence", photo.licenseId).toString())
    }

    /** Loading shows while photos are on their way into the page. */
    fun trackUploadId() {
        if (base64UploadIds.isNullOrEmpty()) hideLoading() else showLoading()
    }

    fun updateRelevantImageStatus() {
        replacedImages.keys.retainAll(base64UploadIds.orEmpty())
        trackUploadId()
    }

    /** The ids of the images being replaced. */
    fun getRelevantImages(): List<String> = replacedImages.values.toList()

    /** Shows the images of [ids] as being replaced. */
    fun setRelevantImages(ids: List<String>) {
        webView?.callBridge("elements", "replacing", JSONArray(ids).toString())
    }

    /** Without a file of the picked photo, its thumbnail is added instead. */
    fun addThumbnailFallback() {
        val photo = pickedPhoto
        val thumbUrl = photo?.thumbUrl ?: return toast(R.string.the_selected_file_seems_to_be_missing)
        val (size, position) = getSizeAndPosition(photo.size, canvasSize(), PHOTO_SCALE)
        addImageAsync(photo, size, position, this, "", null, JSONObject().put("url", thumbUrl))
    }

    /** Adding a photo failed: one that was on its way is taken back out of the page. */
    fun reportAddImageFailure(wasUploading: Boolean, t: Throwable) {
        if (wasUploading) {
            trackUploadId()
            webView?.callBridge("history", "undo", "null")
        }
        showError(t)
    }

    fun updateRelevantImage(photo: Media, flow: MediaPickingFlow, justLicensed: Boolean, uploadId: String, body: JSONObject) {
        webView?.callBridge("elements", "replace_image", body.put("id", replacedImages[uploadId] ?: photo.willReplaceSvgId)
            .put("upload_id", uploadId).put("background", flow == MediaPickingFlow.EDITOR_BACKGROUND).put("just_licensed", justLicensed).toString())
    }

    /** Shows [message] under [title] until dismissed; dismissing it is the user's way to cancel. */
    fun showProgress(message: Int, title: Int) {
        dismissProgress()
        progressDialog = AlertDialog.Builder(this).setTitle(title).setMessage(message).show()
    }

    fun showLoading() {
        isLoading.value = true
    }

    fun hideLoading() {
        isLoading.value = false
    }

    fun showError(t: Throwable) {
        ErrorReporter.report(t)
        showGenericError()
    }

    fun currentWebView(): WebView? = webView

    /** The actions that apply to [elements], one of each kind; null without elements. */
    fun getElementActions(elements: List<EditorElement>? = this.elements): List<ElementAction>? =
        elements?.flatMap { e -> e.applicableActions.map { ElementAction(it, e) } }?.distinctBy { it.type }

    /** Offers [actions] in the element actions bar. */
    fun updateElementActions(actions: List<ElementAction>?) {
        items = actions
        BusEvent(AppConfig.cmdShowElementActions, items = actions).post()
    }

    /** The element [id] changed: its actions are worked out again. */
    fun refreshElement(id: String) {
        elements?.firstOrNull { it.id == id }?.updateApplicableActions(this)
        updateElementActions(getElementActions())
    }

    fun handleElementAction(item: ElementAction) {
        when (item.type) {
            ElementActionType.RemoveBackground -> webView?.callBridge("elements", "remove_background", JSONObject.quote(item.element.id))
            ElementActionType.YouTube -> lifecycleScope.launch { openYouTubeVideo(item) }
            ElementActionType.StrokeDash -> showStrokeDashOptions(elements.orEmpty().filter { ElementActionType.StrokeDash in it.applicableActions })
            ElementActionType.Align -> showAlignmentOptions()
            // The clip actions belong to the video editor.
            ElementActionType.Trim, ElementActionType.Cut, ElementActionType.Reverse -> Unit
        }
    }

    private fun showStrokeDashOptions(shapes: List<EditorElement>) {
        val strings = listOf(getString(R.string.stroke_dash), getString(R.string.solid), "8 4", "4 4", "2 2")
        val spinner = Spinner(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, strings)
            onItemSelectedListener = StrokeDashListener(strings, shapes, this@DesignEditorActivity)
        }
        AlertDialog.Builder(this).setView(spinner).setPositiveButton(android.R.string.ok, null).show()
    }

    /** Alignment buttons, aligned to what the spinner names. */
    private fun showAlignmentOptions() {
        val relativeTo = Ref.ObjectRef<AlignRelativeTo>().apply { element = AlignRelativeTo.PAGE }
        val alignment = Ref.ObjectRef<Alignment>()
        val value = Ref.FloatRef()
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(Spinner(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, AlignRelativeTo.entries.map { it.name.lowercase() })
            onItemSelectedListener = AlignmentSpinnerListener(relativeTo, alignment, this@DesignEditorActivity, value)
        })
        for (align in Alignment.entries) layout.addView(Button(this).apply {
            text = align.name.lowercase()
            setOnClickListener {
                alignment.element = align
                alignElement(align, relativeTo.element, value.element)
            }
        })
        AlertDialog.Builder(this).setTitle(R.string.align_relative_to).setView(layout).setPositiveButton(android.R.string.ok, null).show()
    }

    /** Aligns the selected elements; [value] is the distance kept from the edge. */
    fun alignElement(alignment: Alignment, relativeTo: AlignRelativeTo, value: Float) {
        webView?.callBridge("elements", "align", JSONObject().put("ids", JSONArray(elements.orEmpty().map { it.id }))
            .put("alignment", alignment.name.lowercase()).put("relative_to", relativeTo.name.lowercase()).put("value", value.toDouble()).toString())
    }

    /** A colour picker for an element of [type], starting at [color], of the design's colours and the basic ones. */
    fun colorPickerDialog(color: Int, type: ElementType, extra: Any?, onPicked: (Int) -> Unit) {
        val colors = (listOf(color) + designColors() + ColorPicker.BASIC_COLORS).distinct()
        AlertDialog.Builder(this).setTitle(type.name)
            .setItems(colors.map(::hexColor).toTypedArray()) { _, which -> onPicked(colors[which]) }
            .show()
    }

    /** [color] as the page writes colours: "#RRGGBB". */
    private fun hexColor(color: Int) = String.format("#%06X", color and 0xFFFFFF)

    /** The colours the design's elements are filled with. */
    private fun designColors(): List<Int> = layerElements().mapNotNull { e -> e.json.optString("fill").takeIf { it.startsWith("#") }?.let { runCatching { Color.parseColor(it) }.getOrNull() } }

    /** Gives the page's QR code the colours picked in the QR panel. */
    fun applyQrColors() {
        val colors = JSONObject().put("color", hexColor(qrViewModel.codeColor ?: Color.BLACK))
            .put("background", hexColor(qrViewModel.backgroundColor ?: Color.WHITE))
        webView?.callBridge("elements", "qr_colors", colors.toString())
    }

    fun setQrMenuVisible(visible: Boolean) {
        qrMenuVisible.value = visible
    }

    fun setQrColorsVisible(visible: Boolean) {
        qrColorsVisible.value = visible
    }

    // Actions once the design is saved, downloads and the canvas preview.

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
    fun previewUrl(): String? = canvasPreview?.takeIf { it.first == currentPageIndex }?.second ?: project?.url ?: intent.getStringExtra(AppConfig.argPreviewUrl)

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
            projectReady.await()
            if (project == null) return@launch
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

/** The part of the canvas a new photo takes at most. */
private const val PHOTO_SCALE = 0.5f
