package com.dorderio.app.fragments.library

import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.AppConfig
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BusEvent
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.Repository
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isWorkspaceMember
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.State
import com.dorderio.core.util.lowercaseName
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.fluer.app.R
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * A list of one kind of brand-kit element ([elementType]) in a [brandKitContext], inside the folder
 * [folderId] (0 at the root). Elements come from the brand kit's REST path, are cached per context and
 * data key, and the list listens to the event bus while it exists. Arguments: "argBrandKitContext"
 * (ordinal), "argCanEdit", "argPicker", "argAlwaysShowFolders".
 */
abstract class BrandKitElements<T : Any> : RecyclerScreenFragment<T>() {

    val repository = Repository()

    @State var canEdit = true
    @State var folderId = 0L
    @State override var searchQuery: String = ""

    val brandKitContext: BrandKitContext get() = arguments?.getInt("argBrandKitContext", -1)?.takeIf { it >= 0 }
        ?.let { BrandKitContext.values()[it] } ?: if (isWorkspaceMember()) BrandKitContext.COMPANY_ASSETS else BrandKitContext.USER_ASSETS

    val isPicker: Boolean get() = arguments?.getBoolean("argPicker") == true
    val alwaysShowFolders: Boolean get() = arguments?.getBoolean("argAlwaysShowFolders") == true

    /** The items the list had when its view was made again (the fragment outlived its view), else null. */
    var restoredItems: List<T>? = null

    abstract fun elementType(): BrandKitAssetType
    abstract fun spanCount(): Int
    abstract fun topPadding(): Int
    abstract fun layoutId(): Int
    abstract fun headerCount(): Int
    abstract fun cachedElements(sectionId: Long): List<T>?
    abstract fun cacheElements(sectionId: Long, items: List<T>?)
    abstract fun parseElement(joItem: JSONObject): T
    abstract fun newElement(type: String): T
    abstract fun duplicate(item: T): T
    abstract fun addElement(type: String, elementType: BrandKitAssetType)
    abstract fun emptyViewEnabled(): Boolean
    abstract fun searchEnabled(): Boolean
    abstract fun swipeRefreshEnabled(): Boolean
    abstract fun paginationEnabled(): Boolean
    open fun onElementSelected(item: T) {}

    override val layoutId: Int get() = layoutId()
    override val spanCount: Int get() = spanCount()
    override val headerCount: Int get() = headerCount()
    override val showsEmptyView: Boolean get() = emptyViewEnabled()
    override fun isSwipeEnabled() = swipeRefreshEnabled()
    override fun isFullSpan(position: Int) = position < headerCount
    override fun getItemViewType(position: Int) = if (position < headerCount) -2 else 0
    override fun getItemLayout(viewType: Int) = itemLayoutId(viewType)

    open fun itemLayoutId(viewType: Int): Int = emptyTextRes

    fun recyclerView(): RecyclerView = recyclerView

    fun currentFolderId() = folderId

    /** Width and height of the screen in dp. */
    fun displaySize() = resources.configuration.let { Point(it.screenWidthDp, it.screenHeightDp) }

    /** The key of what the list shows: context, element type, folder and search. */
    fun dataKey() = "${brandKitContext.name}/${elementType().name}/${currentFolderId()}/$searchQuery"

    open fun canUseCache(dataKey: String): Boolean = refreshTimes[dataKey]?.let { System.currentTimeMillis() - it < CACHE_MILLIS } == true

    open fun markRefreshed(dataKey: String, timestamp: Long) {
        refreshTimes[dataKey] = timestamp
    }

    open fun defaultItems(): List<T> = emptyList()

    /** Signed-in users only; [showMessage] tells the others why nothing happens. */
    fun checkAccess(showMessage: Boolean = false): Boolean = isSignedIn().also { if (!it && showMessage) toast(R.string.brand_kit_sign_in_needed) }

    fun requestAdd() = addElement(elementType().lowercaseName(), elementType())

    fun stopRefreshing() = hideProgress()

    /** Shows the cached elements of the current folder, or the default ones. */
    fun recreateList() = setItems((cachedElements(currentFolderId()) ?: defaultItems()) as Collection<T>)

    open fun setItems(items: Collection<T>?) = super.setItems(items?.toList())

    open fun addAll(index: Int, items: Collection<T>) {
        this.items.addAll(index, items)
        notifyItemRangeInserted(index, items.size)
    }

    open fun replaceItem(index: Int, item: T, notify: Boolean): T = items.set(index, item).also { if (notify) notifyItemChanged(index) }

    /** Sets up [item] with [init], saves it in the brand kit and puts what the server kept at the top of the list. */
    fun add(item: T, init: T.() -> Unit) {
        item.init()
        val body = JSONObject(item.toJson())
        if (body.optLong("folder_id") == 0L) body.put("folder_id", currentFolderId())
        lifecycleScope.launch {
            val response = repository.request(elementType().apiPath(brandKitContext.isCompany()), jsonObjectBody(body), AppConfig.apiBaseUrl)
            val saved = (response.result as? JSONObject)?.takeIf { response.success }?.let(::parseElement)
            if (saved == null) {
                toast(R.string.please_try_again_soon)
                return@launch
            }
            add(0, saved)
            cacheElements(currentFolderId(), items.toList())
        }
    }

    /** Loads the elements of the current folder from the brand kit, caches them and shows them. */
    override fun refreshFromNetwork() {
        val key = dataKey()
        val folder = currentFolderId()
        lifecycleScope.launch {
            val response = repository.request(elementType().apiPath(brandKitContext.isCompany()), apiUrl = AppConfig.apiBaseUrl, method = MethodType.GET)
            val array = response.result as? JSONArray
            if (!response.success || array == null) {
                stopRefreshing()
                return@launch
            }
            val all = (0 until array.length()).map { array.getJSONObject(it) }
            // Kept for the editor, which is served these before its page loads.
            if (elementType().isCacheable) brandKitContext.cacheAssets(elementType(), all.map { Asset(it.optString("id"), it.opt("licence"), it) })
            val elements = all
                .filter { it.optLong("folder_id") == folder && (searchQuery.isEmpty() || it.optString("name").contains(searchQuery, true)) }
                .map(::parseElement)
            if (searchQuery.isEmpty()) {
                cacheElements(folder, elements)
                markRefreshed(key, System.currentTimeMillis())
            }
            setItems(elements as Collection<T>)
        }
    }

    open fun onCreateList(savedInstanceState: Bundle?) {
        recyclerView.setPadding(recyclerView.paddingLeft, topPadding(), recyclerView.paddingRight, recyclerView.paddingBottom)
        restoredItems = if (savedInstanceState == null && items.isNotEmpty()) items.toList() else null
    }

    /** A folder picked in this context opens it. */
    open fun onEventMainThread(event: BusEvent) {
        val folder = event.data
        if (event.command == "cmdBrandKitElementSelected" && event.number == brandKitContext.ordinal && folder is com.dorderio.app.model.BrandKitFolder)
            BusEvent("cmdShowBrandKitFolders", folder.name, brandKitContext.ordinal, null, event.tag, id = folder.id).post()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canEdit = arguments?.getBoolean("argCanEdit", true) ?: true
        registerEvents(this)
    }

    override fun onDestroy() {
        unregisterEvents(this)
        super.onDestroy()
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        initRecycler(savedInstanceState)
        onCreateList(savedInstanceState)
    }

    override fun onContentCreated(savedInstanceState: Bundle?) {
        // A list served from the cache counts as loaded when its data was, so resuming does not load it again.
        if (canUseCache(dataKey()) && cachedElements(currentFolderId()) != null) {
            refreshedAt = refreshTimes[dataKey()] ?: 0L
            recreateList()
        } else refresh()
    }

    /** The header rows are bound here; the other rows by the core adapter. */
    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = object : RecyclerView.Adapter<RecyclerViewHolder<T>>() {
        val rows = RecyclerAdapter(this@BrandKitElements)
        override fun getItemCount() = rows.itemCount
        override fun getItemViewType(position: Int) = rows.getItemViewType(position)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = rows.onCreateViewHolder(parent, viewType)
        override fun onBindViewHolder(holder: RecyclerViewHolder<T>, position: Int) =
            if (holder is BrandKitElements<*>.HeaderViewHolder) holder.onBind(position) else rows.onBindViewHolder(holder, position)
    }

    /** A row showing an element's name; a tap selects it. */
    open inner class ElementViewHolder(v: View) : ViewHolder(v) {
        override fun bind(position: Int, item: T) {
            itemView.findViewById<TextView>(R.id.tvName)?.text = item.toString()
            itemView.setOnClickListener { onElementSelected(item) }
        }
    }

    /** The list's header: section title ([subtitle]), back to the root, add folder. */
    open inner class HeaderViewHolder(v: View, private val subtitle: String?) : ViewHolder(v, false) {
        init {
            sectionTitle()?.text = subtitle
            addFolderButton().setOnClickListener { addElement(BrandKitAssetType.FOLDER.lowercaseName(), BrandKitAssetType.FOLDER) }
        }

        fun addFolderButton(): View = itemView.findViewById(R.id.bAddFolder)

        fun sectionTitle(): TextView? = itemView.findViewById(R.id.tvSectionTitle)

        /** Back to the root folder. */
        fun goBack() {
            folderId = 0L
            recreateList()
            refresh()
        }

        open fun onBind(position: Int) {}

        override fun bind(position: Int, item: T) {}
    }

    companion object {
        private const val CACHE_MILLIS = 5 * 60 * 1000L

        /** When each data key was last loaded from the server. */
        private val refreshTimes = java.util.concurrent.ConcurrentHashMap<String, Long>()
    }
}
