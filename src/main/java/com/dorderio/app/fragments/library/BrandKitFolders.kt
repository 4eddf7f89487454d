/*
 * Shows the brand kit folders of one asset type, with a header row for the current folder, a back
 * button and add buttons. onCreate reads the folder id, title and asset type from arguments. After
 * that, bus events switch folders, add folders or mark lists for reload, and each event is matched
 * to this instance by asset type and brand kit context ordinal. Loaded folders are filtered to the
 * asset type and cached per folder id in brandKitContext.cachedFolders. A companion set of data
 * keys forces reloads until markRefreshed clears them, and add, addAll, remove and set each
 * request a new layout.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.DragAndDropList
import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.BusEvent as Event
import com.dorderio.app.model.cachedFolders
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isAdmin
import com.dorderio.app.utilities.isBasicText
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isSimpleMode
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.core.base.isWideScreen
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.stringOf
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.StateSaver
import com.dorderio.core.util.argumentIndex
import com.dorderio.core.util.argumentTitle
import com.dorderio.core.util.capitalized
import com.dorderio.core.util.isViewReady
import com.dorderio.core.util.lowercaseName
import com.dorderio.core.util.showTextInputDialog
import com.fluer.app.R
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class BrandKitFolders : BrandKitElements<BrandKitFolder>(), DragAndDropList {

    override var hostView: View? = null

    override fun recycler(): Recycler<*> = this

    override val screen: Screen = Screen.BRAND_KIT_FOLDERS

    private lateinit var contentType: BrandKitAssetType
    private var folderTitle: String? = null

    /**
     * Divides the display width by 180 and keeps at least one column; a width of 1080 gives 6
     * columns, and 100 gives 1.
     */
    override fun spanCount(): Int = maxOf(1, displaySize().x / 180)

    override fun elementType() = BrandKitAssetType.FOLDER

    override fun topPadding(): Int = 0

    override fun layoutId() = R.layout.fragment_wrap_content_static_list

    override fun onEventMainThread(event: Event) {
        // For logos that this instance cannot edit, an item update for the logo type rebuilds the
        // list.
        if (event.command == "cmdBrandKitItemsUpdated" && contentType == BrandKitAssetType.LOGO && event.data == contentType && !canEdit)
            recreateList()

        when (event.command) {
            "cmdShowBrandKitFolders" -> {
                // event.number carries a BrandKitContext ordinal and must be non-null here, or the
                // !! throws. Events for another asset type or context are ignored.
                if (event.data == contentType && brandKitContext == BrandKitContext.values()[event.number!!]) {
                    // The key is taken before the folder state changes, so the check below can
                    // tell whether the event points at the same list.
                    val oldKey = dataKey()

                    folderId = event.id ?: 0L
                    folderTitle = event.text
                    searchQuery = event.extraText ?: ""

                    // If the event keeps the same list and that key is already marked for reload,
                    // nothing is rebuilt here; needsRefresh reports it through the shared set.
                    if (oldKey == dataKey() && dataKey() in refreshedDataKeys)
                        return

                    recreateList()

                    // A true flag also starts a reload after the list is rebuilt.
                    if (event.flag == true)
                        reload()
                }
            }
            "cmdAddFolder" -> {
                if (event.data == contentType && brandKitContext == BrandKitContext.values()[event.number!!])
                    requestAdd()
            }
            "cmdRefreshBrandKitFolders" -> {
                if (event.data == contentType && brandKitContext == BrandKitContext.values()[event.number!!])
                    // Once the key is added, needsRefresh returns true for it until markRefreshed
                    // removes it.
                    refreshedDataKeys += dataKey()
            }
            else -> super.onEventMainThread(event)
        }
    }

    override fun onCreateList(savedInstanceState: Bundle?) {
        super.onCreateList(savedInstanceState)

        recyclerView().isNestedScrollingEnabled = false
    }

    override fun onElementSelected(item: BrandKitFolder) {
        if (checkAccess(true))
            // Selection is posted only when checkAccess(true) passes, with the context ordinal as
            // the number and the asset type as the tag.
            Event("cmdBrandKitElementSelected", null, brandKitContext.ordinal, null, item, tag = contentType).post()
    }

    /**
     * The header may be hidden only for admins at the root folder, for any type except TEXT, and
     * only on wide screens or when alwaysShowFolders is set.
     */
    fun canHideHeader() = isAdmin() && currentFolderId() == 0L && contentType != BrandKitAssetType.TEXT && ((activity?.isWideScreen() == true) || alwaysShowFolders)

    override fun headerCount(): Int {
        // The header is dropped for pickers at the root (id 0 or below), or when it can be hidden
        // and no content is cached. For example, an admin at the root on a wide screen viewing
        // images with no cached image folders gets no header.
        return if ((isPicker && currentFolderId() <= 0L) || (canHideHeader() && !hasContent()))
            0
        else
            1
    }

    override fun needsRefresh(): Boolean {
        return super.needsRefresh() || dataKey() in refreshedDataKeys
    }

    override fun cachedElements(sectionId: Long): List<BrandKitFolder>? {
        // Restored items take priority over the per-folder cache and are returned as a fresh
        // mutable list.
        return restoredItems?.toMutableList() ?: brandKitContext.cachedFolders[sectionId]
    }

    override fun itemLayoutId(viewType: Int): Int {
        // View type -2 is the current-folder header, and 0 is a folder cell.
        return when (viewType) {
            -2 -> R.layout.item_brand_kit_current_folder
            0 -> R.layout.item_brand_kit_folder
            else -> super.itemLayoutId(viewType)
        }
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<BrandKitFolder>.ViewHolder {
        return when (viewType) {
            -2 -> FolderViewHolder(v)
            0 -> ElementViewHolder(v)
            else -> super.createViewHolder(v, viewType)
        }
    }

    /**
     * Returns null in simple mode and for asset types that have no subtitle string.
     */
    private fun folderSubtitle(): String? {
        if (isSimpleMode())
            return null

        val subtitleId = when (contentType) {
            BrandKitAssetType.IMAGE -> R.string.photos_and_backgrounds
            BrandKitAssetType.VIDEO -> R.string.videos
            BrandKitAssetType.ICON -> R.string.stickers_shapes_and_objects
            BrandKitAssetType.TEXT -> if (isBasicText()) R.string.text else R.string.smart_text
            else -> null
        }

        return subtitleId?.let { stringOf(it).capitalized() }
    }

    inner class FolderViewHolder(v: View) : HeaderViewHolder(v, folderSubtitle()), DragAndDropList.DropTarget {

        private val nameLabel by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvName) }
        private val backButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.bBack) }
        val addButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.bAddElement) }
        /**
         * Add is offered only for these five content types, so the FOLDER type never shows it.
         */
        val showAddButton = contentType.let {
            it == BrandKitAssetType.IMAGE ||
            it == BrandKitAssetType.ICON  ||
            it == BrandKitAssetType.VIDEO ||
            it == BrandKitAssetType.TEXT  ||
            it == BrandKitAssetType.LOGO
        }

        /**
         * The add and add-folder buttons are registered with the brandKit handle for the matching
         * list; other types register nothing.
         */
        init {
            when (contentType) {
                BrandKitAssetType.ICON  -> brandKit.elementList.button.add
                BrandKitAssetType.IMAGE -> brandKit.imageList.button.add
                BrandKitAssetType.VIDEO -> brandKit.videoList.button.add
                BrandKitAssetType.TEXT  -> brandKit.textList.button.add
                BrandKitAssetType.LOGO  -> brandKit.logoList.button.add
                else -> null
            }?.set(addButton)

            when (contentType) {
                BrandKitAssetType.ICON  -> brandKit.elementList.button.addFolder
                BrandKitAssetType.IMAGE -> brandKit.imageList.button.addFolder
                BrandKitAssetType.VIDEO -> brandKit.videoList.button.addFolder
                BrandKitAssetType.TEXT  -> brandKit.textList.button.addFolder
                BrandKitAssetType.LOGO  -> brandKit.logoList.button.addFolder
                else -> null
            }?.set(addFolderButton())

            // The click is forwarded to the parent fragment only if it is a BrandKitElements;
            // otherwise it does nothing.
            addButton.setOnClickListener { (parentFragment as? BrandKitElements<*>)?.requestAdd() }
            backButton.setOnClickListener { goBack() }

            // Both buttons start hidden and onBind sets their real visibility. INVISIBLE keeps the
            // add button's space in the layout.
            addFolderButton().visibility = View.GONE
            addButton.visibility = View.INVISIBLE
        }

        override val anchorView: View = backButton
        override val aspectRatio = 1.5f

        override fun acceptsDrop() = true

        override fun onBind(position: Int) {
            nameLabel.run {
                text = folderTitle
                // The folder name shows whenever the folder id is non-zero. The section title and
                // back button below depend on the id being above zero.
                visibility = if (currentFolderId() != 0L) View.VISIBLE else View.GONE
            }

            sectionTitle()?.visibility = if (currentFolderId() > 0L) View.GONE else View.VISIBLE

            backButton.visibility = if (currentFolderId() > 0L) View.VISIBLE else View.GONE

            // Add-folder appears only for editors, outside a search, and for content types that
            // offer adding.
            addFolderButton().visibility = if (canEdit && searchQuery.isEmpty() && showAddButton)
                View.VISIBLE
            else
                View.GONE

            addButton.visibility = if (!canEdit) View.INVISIBLE else View.VISIBLE
        }

        override fun getParent(): Any? = null
    }

    /**
     * For the four media types the answer comes from the cache; text and other types always count
     * as having content.
     */
    fun hasContent(): Boolean {
        return when (contentType) {
            BrandKitAssetType.IMAGE,
            BrandKitAssetType.ICON,
            BrandKitAssetType.VIDEO,
            BrandKitAssetType.LOGO -> hasCachedElements(contentType)
            else -> true
        }
    }

    override fun setItems(items: Collection<BrandKitFolder>?) {
        if (contentType == BrandKitAssetType.LOGO)
            // This can only narrow canEdit: company contexts also need the assets_manage
            // permission, and read-only contexts never edit logos.
            canEdit = canEdit && (!brandKitContext.isCompany() || hasPermission("assets_manage")) && !brandKitContext.isReadOnly()

        // Folders whose type maps to a different asset type are dropped, and a null collection is
        // passed on as null.
        super.setItems(items?.filter { BrandKitAssetType.from(it.type) == contentType })
    }

    fun hasCachedElements(type: BrandKitAssetType): Boolean {
        // Asking about another type, or about a folder that is not loaded yet, answers true, so
        // headerCount keeps the header.
        if (contentType != type || !brandKitContext.isLoaded(type, currentFolderId()))
            return true

        // True if any cached folder's type string contains this type's lowercase name. A missing
        // cache entry gives false.
        return brandKitContext.cachedFolders[currentFolderId()]?.any { cacheEntry -> contentType.lowercaseName() in cacheEntry.type } ?: false
    }

    override fun canUseCache(dataKey: String): Boolean {
        // The cache is used only at the root folder.
        return currentFolderId() <= 0L && super.canUseCache(dataKey)
    }

    override fun markRefreshed(dataKey: String, timestamp: Long) {
        super.markRefreshed(dataKey, timestamp)
        // Removing the key ends the forced reload that cmdRefreshBrandKitFolders started for this
        // list.
        refreshedDataKeys -= dataKey
    }

    override fun emptyViewEnabled(): Boolean = false

    override fun searchEnabled(): Boolean = false

    override fun defaultItems(): List<BrandKitFolder> {
        // While a search query is set, no default folders are shown.
        return if (searchQuery.isNotEmpty()) emptyList() else super.defaultItems()
    }

    override fun parseElement(joItem: JSONObject): BrandKitFolder {
        return BrandKitFolder(joItem)
    }

    override fun newElement(type: String): BrandKitFolder {
        return BrandKitFolder(type)
    }

    override fun duplicate(item: BrandKitFolder): BrandKitFolder {
        return item.clone()
    }

    override fun addElement(type: String, elementType: BrandKitAssetType) {
        if (checkAccess()) {
            showTextInputDialog(
                R.string.add_new_folder,
                R.string.name,
                inputType = 8192
            ) { name ->
                if (name.isNotEmpty()) {
                    // A non-empty name adds a folder typed with the content type's lowercase name,
                    // and the lambda returns null. An empty name returns the add_name string id
                    // instead of adding.
                    add(BrandKitFolder()) {
                        this.name = name
                        this.type = contentType.lowercaseName()
                    }
                    null
                } else
                    R.string.add_name
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // folderId, folderTitle and contentType are then set from arguments, whatever the restore
        // left in them.
        StateSaver.restore(this, arguments, savedInstanceState)

        folderId = arguments?.getLong("argFolderId", 0L) ?: 0L
        folderTitle = argumentTitle()
        // The argument index is a BrandKitAssetType ordinal, so an index out of range throws here.
        contentType = BrandKitAssetType.values()[argumentIndex()]

        if (contentType == BrandKitAssetType.LOGO)
            // Logos stay editable only for admins, in simple mode or in personal contexts;
            // setItems narrows this further.
            canEdit = canEdit && (isAdmin() || isSimpleMode() || brandKitContext.isPersonal())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.save(this, outState)
    }

    override fun paginationEnabled(): Boolean = false

    override fun add(index: Int, item: BrandKitFolder) {
        super.add(index, item)

        if (isViewReady())
            // Layout is requested only when the view exists. remove, addAll and set below follow
            // the same rule.
            recyclerView().requestLayout()
    }

    override fun addAll(index: Int, items: Collection<BrandKitFolder>) {
        super.addAll(index, items)

        if (isViewReady())
            recyclerView().requestLayout()
    }

    override fun remove(index: Int): BrandKitFolder? {
        return super.remove(index).also {
            if (isViewReady())
                recyclerView().requestLayout()
        }
    }

    override operator fun set(index: Int, item: BrandKitFolder): BrandKitFolder {
        // Replacement goes through replaceItem with its flag set to true, and the previous item is
        // returned.
        return replaceItem(index, item, true).also {
            if (isViewReady())
                recyclerView().requestLayout()
        }
    }

    override fun cacheElements(sectionId: Long, items: List<BrandKitFolder>?) {
        // A null list leaves the existing cache entry unchanged.
        if (items != null)
            brandKitContext.cachedFolders[sectionId] = items
    }

    override fun swipeRefreshEnabled(): Boolean = false

    override fun refresh() {
        // Only the root folder, with no search, a signed-in user and no restored items, goes
        // through the normal refresh. Every other case rebuilds the list locally and stops the
        // refresh indicator.
        if (currentFolderId() <= 0L && searchQuery.isEmpty() && isSignedIn() && restoredItems == null)
            super.refresh()
        else {
            recreateList()
            stopRefreshing()
        }
    }

    /**
     * The set lives in the companion, so a refresh event received by one instance applies to every
     * BrandKitFolders with the same data key.
     */
    companion object {
        /** Data keys of folder lists that have to be reloaded. */
        val refreshedDataKeys: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    }
}
