/*
 * Defines a list-screen contract whose default methods build the RecyclerView's layout manager,
 * adapter, refresh controls and scroll listener, then drive loading. onResume picks between reload
 * and cached items; reload stamps the refresh time, shows the spinner and calls
 * refreshFromNetwork, whose result goes through setItems. Item positions index items; view
 * positions add headerCount, and getViewPosition and getItemPosition convert between them. The
 * implementer owns all state and supplies the adapter, view holders, scroll listener and
 * isDestroyed. initRecycler must run before anything that needs the adapter, and saveState and
 * onRestoreState carry position and refresh time through a Bundle.
 */
package com.dorderio.core.base.recycler

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.R
import com.dorderio.core.activity.ToolbarActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/** A screen part whose scroll listeners can be rebuilt. */
interface Scrollable {
    /**
     * Recycler's default removes the previous listener before adding a new one, so repeated calls
     * never stack listeners.
     */
    fun recreateScrollListeners()
}

/**
 * T is never used; ScrollableScreen<X> is plain Scrollable for any X.
 */
@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias ScrollableScreen<T> = Scrollable

/**
 * A list screen: its [items] shown in [recyclerView] after an optional header, with an empty-state
 * row when there are none, pull-to-refresh and an optional refresh button. The implementer keeps
 * the state; the activity and the fragment name some members differently, and each such pair
 * reads the other by default.
 *
 * Loading: [reload] shows the spinner and calls [refreshFromNetwork], which ends in [setItems];
 * a list without an initial refresh shows its cached items while empty ([setItemsSuspend]).
 */
interface Recycler<T> : Scrollable, SwipeRefreshLayout.OnRefreshListener {
    val listMutex: Mutex
    val adapterMutex: Mutex
    /**
     * Indexed by item position; adapter rows are offset by headerCount.
     */
    val items: MutableList<T>
    val recyclerView: RecyclerView
    /**
     * Every use is null-safe, so a list without pull-to-refresh passes null and the spinner calls
     * do nothing.
     */
    val swipeRefreshLayout: SwipeRefreshLayout?
    var scroller: RecyclerView.SmoothScroller
    /**
     * setupLayout stores the lookup it first builds here and reuses it when the grid is rebuilt.
     */
    var spanSizeLookup: GridLayoutManager.SpanSizeLookup?
    var scrollListener: RecyclerView.OnScrollListener?
    var dirty: Boolean
    val inflater: LayoutInflater
    /**
     * Read only by setHeaderVisible, which does nothing when this is null.
     */
    val toolbarActivity: ToolbarActivity?
    val hostActivity: Activity?
    val fragment: Fragment?

    val scope: CoroutineScope get() = coroutineScope
    /**
     * scope and coroutineScope read each other by default, as do the pairs below; an implementer
     * overrides at least one of each pair, or reading it calls itself until the stack overflows.
     */
    val coroutineScope: CoroutineScope get() = scope
    val refreshButton: View? get() = placeholderView
    val placeholderView: View? get() = refreshButton
    var selectedPosition: Int
        get() = scrollPosition
        set(value) { scrollPosition = value }
    var scrollPosition: Int
        get() = selectedPosition
        set(value) { selectedPosition = value }
    var timestamp: Long
        get() = lastRefreshTime
        set(value) { lastRefreshTime = value }
    /**
     * One value under several names; 0 means never refreshed, which onResume and needsRefresh
     * treat as the trigger for a first load.
     */
    var lastRefreshTime: Long
        get() = timestamp
        set(value) { timestamp = value }
    fun updateRefreshTime(value: Long) { timestamp = value }
    var refreshedAt: Long
        get() = timestamp
        set(value) { timestamp = value }
    /**
     * These defaults drop every write and return a constant until an implementer overrides both
     * getter and setter.
     */
    var editable: Boolean
        get() = false
        set(@Suppress("UNUSED_PARAMETER") value) {}
    var scrollEnabled: Boolean
        get() = true
        set(@Suppress("UNUSED_PARAMETER") value) {}
    var scrollPending: Boolean
        get() = false
        set(@Suppress("UNUSED_PARAMETER") value) {}
    var scrollIsSettling: Boolean
        get() = false
        set(@Suppress("UNUSED_PARAMETER") value) {}
    /**
     * True when the list can still scroll up, i.e. it is not at its top.
     */
    var scrolled: Boolean
        get() = recyclerView.canScrollVertically(-1)
        set(@Suppress("UNUSED_PARAMETER") value) {}
    val recyclerName: String get() = javaClass.simpleName

    // What the list shows

    val currentItems: List<T>? get() = null
    val cachedItems: List<T>? get() = null
    val pendingItems: List<T>? get() = null
    val emptyList: List<T> get() = emptyList()
    fun getPlaceholderItems(): List<T> = emptyList()
    /**
     * currentItems defaults to null, so this and hasCurrentItems stay false until it is
     * overridden.
     */
    fun hasData(): Boolean = currentItems != null
    fun hasCurrentItems(): Boolean = currentItems != null
    val isEmptyResult: Boolean get() = items.isEmpty()
    val searchQuery: String get() = ""
    /**
     * When false, a list never refreshed shows its cached items on resume instead of loading.
     */
    val doInitialRefreshFromNetwork: Boolean get() = true

    // How it is laid out

    val headerCount: Int get() = if (hasHeader()) 1 else 0
    val footerCount: Int get() = if (hasFooter()) 1 else 0
    fun hasHeader(): Boolean = false
    fun hasFooter(): Boolean = false
    val itemSpacing: Int get() = 0
    val emptyViewType: Int get() = -4
    /**
     * Holds the layout id used for the empty-state row.
     */
    val emptyTextRes: Int get() = R.layout.item_empty
    val emptyMessageRes: Int get() = getNoResultsText()
    fun getNoResultsText(): Int = R.string.no_results
    fun getEmptyText(): String = ""
    /**
     * A value above 1 makes setupLayout build a grid instead of a linear list.
     */
    val spanCount: Int get() = getColumns()
    fun getColumns(): Int = 1
    val showRefreshButton: Boolean get() = hasRefreshButton()
    fun hasRefreshButton(): Boolean = false
    val isHorizontal: Boolean get() = false
    val reverseLayout: Boolean get() = isReversed()
    fun isReversed(): Boolean = false
    val stackFromEnd: Boolean get() = false
    val hasFixedSize: Boolean get() = false
    val showsDividers: Boolean get() = false
    val keepsScrollPosition: Boolean get() = true
    val showsFastScroller: Boolean get() = false
    val showsEmptyView: Boolean get() = showsEmptyView()
    fun showsEmptyView(): Boolean = true
    val animatesChanges: Boolean get() = true
    fun isSwipeEnabled(): Boolean = true
    fun isStaggered(): Boolean = false
    fun hasStableIds(): Boolean = false
    fun isNestedScrolling(): Boolean = true
    /**
     * With one header only view position 0 is a header row.
     */
    fun isHeaderPosition(position: Int): Boolean = position < headerCount
    /**
     * Example: 10 adapter rows and a footer give footer positions 9 and up.
     */
    fun isFooterPosition(position: Int): Boolean = position >= (recyclerView.adapter?.itemCount ?: 0) - footerCount
    fun isHeader(position: Int): Boolean = isHeaderPosition(position)
    /**
     * While items is empty every row spans, so the empty-state row fills a grid's width.
     */
    fun isFullSpan(position: Int): Boolean = isHeaderPosition(position) || isFooterPosition(position) || items.isEmpty()
    fun isItemSelectable(item: T): Boolean = false
    /**
     * Takes an item position; items[...] throws for an index outside the list.
     */
    fun isItemSelectableAt(itemPosition: Int): Boolean = isItemSelectable(items[itemPosition])
    fun isItemSelected(item: T): Boolean = false
    fun isSelected(position: Int): Boolean = isItemSelected(items[position])
    fun getItemTitle(itemPosition: Int): String? = getSectionTitle(itemPosition)
    fun getSectionTitle(position: Int): String? = null
    fun getItemLayout(viewType: Int): Int = -1
    fun getItemViewType(position: Int): Int = 0
    fun getItemSize(viewType: Int): Int = ViewGroup.LayoutParams.WRAP_CONTENT
    fun getItemHeight(viewType: Int): Int = ViewGroup.LayoutParams.WRAP_CONTENT
    fun getItemWidth(viewType: Int): Int = ViewGroup.LayoutParams.MATCH_PARENT
    fun getMinItemHeight(viewType: Int): Int = 0
    fun getEstimatedItemHeight(viewType: Int): Int = getMinItemHeight(viewType)
    fun getEstimatedItemWidth(viewType: Int): Int = getItemWidth(viewType)
    fun getAlpha(view: View): Float = view.alpha

    fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>>
    fun createScrollListener(): ScrollListener<*>
    fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>
    /**
     * Uses createViewHolder unless overridden.
     */
    fun createEmptyViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = createViewHolder(v, viewType)

    // Setting up

    /** Sets the layout manager, from [spanCount], [isStaggered] and the orientation hints. */
    fun setupLayout() {
        val orientation = if (isHorizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        val context = recyclerView.context
        recyclerView.layoutManager = when {
            // This branch sets no span lookup, so isFullSpan has no effect on a staggered grid.
            isStaggered() -> StaggeredGridLayoutManager(spanCount, orientation).apply { reverseLayout = this@Recycler.reverseLayout }
            // Example: spanCount 3 with a header gives position 0 a span of 3 and each item a span
            // of 1.
            spanCount > 1 -> GridLayoutManager(context, spanCount, orientation, reverseLayout).also {
                it.spanSizeLookup = spanSizeLookup ?: object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) = if (isFullSpan(position)) spanCount else 1
                }.also { lookup -> spanSizeLookup = lookup }
            }
            else -> LinearLayoutManager(context, orientation, reverseLayout).apply { stackFromEnd = this@Recycler.stackFromEnd }
        }
    }

    /**
     * True from initRecycler until onDestroyView detaches the adapter.
     */
    fun isListReady(): Boolean = recyclerView.adapter != null

    /** Sets up the list once: layout, adapter, refresh controls and scroll listeners. */
    fun initRecycler(savedInstanceState: Bundle?) {
        setupLayout()
        recyclerView.setHasFixedSize(hasFixedSize)
        recyclerView.isNestedScrollingEnabled = isNestedScrolling()
        // Without an animator, changes are drawn at once instead of animating.
        if (!animatesChanges) recyclerView.itemAnimator = null
        if (showsDividers)
            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, if (isHorizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL))
        // Stable ids are set before the adapter is attached, since RecyclerView rejects changing
        // them once it observes the adapter.
        recyclerView.adapter = createAdapter().apply { setHasStableIds(hasStableIds()) }
        scroller = LinearSmoothScroller(recyclerView.context)
        // Pull-to-refresh calls onRefresh, which runs reload.
        swipeRefreshLayout?.setOnRefreshListener(this)
        refreshButton?.setOnClickListener { reload() }
        recreateScrollListeners()
        restoreSaved(savedInstanceState)
        // Runs last, so the refresh button's visibility reflects the current items and spinner.
        refreshState()
    }

    fun onRecyclerInitialized() {}

    /** Sets the list up if that has not been done, then takes back the saved position and, with items, the time. */
    fun onRestoreState(savedInstanceState: Bundle?) {
        // initRecycler restores the saved state itself, so the list is never set up twice.
        if (!isListReady()) initRecycler(savedInstanceState) else restoreSaved(savedInstanceState)
    }

    private fun restoreSaved(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        // A missing key keeps the current position.
        if (keepsScrollPosition) selectedPosition = savedInstanceState.getInt(KEY_POSITION, selectedPosition)
        // The items are not saved: the refresh time comes back only with them, so an empty list reloads on resume.
        if (items.isNotEmpty()) refreshedAt = savedInstanceState.getLong(KEY_REFRESHED_AT, refreshedAt)
    }

    fun saveState(outState: Bundle) {
        val first = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        // Example: with one header, first visible view 3 saves item 2; a visible header (view 0)
        // gives -1, stored as 0. A staggered grid is not a LinearLayoutManager, so it saves no
        // position.
        if (first != RecyclerView.NO_POSITION && items.isNotEmpty()) outState.putInt(KEY_POSITION, getItemPosition(first).coerceAtLeast(0))
        // Always saved; restoreSaved drops it when items is empty.
        outState.putLong(KEY_REFRESHED_AT, refreshedAt)
    }

    override fun recreateScrollListeners() {
        scrollListener?.let(recyclerView::removeOnScrollListener)
        scrollListener = createScrollListener().also(recyclerView::addOnScrollListener)
    }

    /** Runs [action] on the scrollable fragments this list's host holds. */
    fun forEachScrollable(action: (Scrollable) -> Unit) {
        // The fragment's child fragments come first; without a fragment, the host activity's
        // fragments are used.
        val fragments = fragment?.childFragmentManager?.fragments ?: (hostActivity as? FragmentActivity)?.supportFragmentManager?.fragments
        // Excludes this list itself.
        fragments?.forEach { if (it is Scrollable && it !== this) action(it) }
    }

    /** Static rows (empty state, headers) span the list: negative side margins are dropped. */
    fun fixOutOfBoundsViewMargin(view: View) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Only negative margins change; positive ones stay.
            leftMargin = leftMargin.coerceAtLeast(0)
            rightMargin = rightMargin.coerceAtLeast(0)
        }
    }

    // Lifecycle

    fun onResume() {
        // Example: not dirty and refreshedAt 0 with doInitialRefreshFromNetwork false skips the
        // load and shows cached items; with a nonzero time and a clean list nothing happens.
        if (dirty || (refreshedAt == 0L && doInitialRefreshFromNetwork)) reload()
        else if (refreshedAt == 0L) scope.launch { setItemsSuspend() }
    }

    fun onPause() {
        // Halts any fling so the list does not keep scrolling while paused.
        recyclerView.stopScroll()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        // Rebuilds the layout manager so a new column count can apply; the cached spanSizeLookup
        // is reused.
        if (isListReady()) setupLayout()
    }

    fun release(finishing: Boolean) {
        scrollListener?.let(recyclerView::removeOnScrollListener)
        scrollListener = null
        // Items are kept unless the screen is finishing.
        if (finishing) items.clear()
    }

    fun onDestroyView() {
        swipeRefreshLayout?.setOnRefreshListener(null)
        // After this isListReady is false, so onRestoreState sets the list up again.
        recyclerView.adapter = null
    }

    fun setHeaderVisible(visible: Boolean = true) {
        // false jumps the app bar without animating.
        toolbarActivity?.appBar?.setExpanded(visible, false)
    }

    fun onDataCleared() {}

    fun onClear() {}

    fun scrollToTop() {
        // View position 0 is the header when there is one.
        recyclerView.scrollToPosition(0)
    }

    fun scrollToPositionWithOffset(itemPosition: Int, offset: Int) {
        val lm = recyclerView.layoutManager
        // Converts the item position to a view position first; layouts other than linear or grid
        // ignore the offset.
        if (lm is LinearLayoutManager) lm.scrollToPositionWithOffset(getViewPosition(itemPosition), offset)
        else recyclerView.scrollToPosition(getViewPosition(itemPosition))
    }

    // Refreshing

    fun isRefreshing(): Boolean = swipeRefreshLayout?.isRefreshing == true

    /**
     * A null host gives null, which is not false, so the list counts as inactive and reload
     * refuses to run.
     */
    fun isActive(): Boolean = hostActivity?.isFinishing == false

    fun isRefreshAllowed(): Boolean = isActive()

    /**
     * Mirrors the condition onResume uses to decide on a reload.
     */
    fun needsRefresh(): Boolean = dirty || refreshedAt == 0L

    fun isIdle(): Boolean = !isRefreshing() && recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE

    override fun onRefresh() = reload()

    fun refresh() = reload()

    /** Loads the items again, unless the list may not refresh now. */
    fun reload() {
        // Hides a spinner started by the pull gesture and leaves dirty and the refresh time as
        // they were.
        if (!isRefreshAllowed()) {
            hideProgress()
            return
        }
        // Stamped before loading starts, so a load in progress already counts as a refresh.
        refreshedAt = System.currentTimeMillis()
        // Cleared before loading, so a change marked during the load makes the next resume reload
        // again.
        dirty = false
        showProgress()
        refreshFromNetwork()
    }

    /** Gets the items and hands them to [setItems]; by default the [currentItems], then the [pendingItems] loaded in the background. */
    fun refreshFromNetwork() {
        // currentItems defaults to null, so by default this shows emptyList.
        setItems(currentItems ?: emptyList)
        scope.launch { notifyDataSetChangedLocked() }
    }

    fun showProgress() {
        swipeRefreshLayout?.isRefreshing = true
    }

    fun hideProgress() {
        swipeRefreshLayout?.isRefreshing = false
        clearRefreshIfActive()
    }

    /** Shows [list] (nothing for null) under [listMutex], then scrolls to the selected item once. */
    fun setItems(list: List<T>?) {
        // The spinner hides first; the list work is launched in scope, so items may not yet have
        // changed when this returns.
        hideProgress()
        scope.launch { setItemsLocked(list ?: emptyList) }
    }

    /**
     * null becomes emptyList inside setItems.
     */
    fun clearItems() = setItems(null)

    fun resetAdapter(recreateAdapter: Boolean, resetItems: Boolean) {
        if (resetItems) items.clear()
        // A new adapter also needs stable ids set before it is attached.
        if (recreateAdapter) recyclerView.adapter = createAdapter().apply { setHasStableIds(hasStableIds()) }
        else notifyChanged(false)
        refreshState()
    }

    /** Shows the refresh button only while the list is empty, and swipe only when allowed. */
    fun refreshState() {
        swipeRefreshLayout?.isEnabled = isSwipeEnabled()
        // Example: showRefreshButton true, no items and no spinner show the button; any item or a
        // running refresh hides it.
        refreshButton?.visibility = if (showRefreshButton && items.isEmpty() && !isRefreshing()) View.VISIBLE else View.GONE
    }

    fun refreshList() {
        hideProgress()
        // Redraws every row without recreating the adapter.
        notifyChanged(false)
    }

    // Changing the list

    fun getViewPosition(itemPosition: Int): Int = itemPosition + headerCount
    /**
     * Example: with one header view 0 maps to item -1 (the header) and view 3 to item 2.
     */
    fun getItemPosition(viewPosition: Int): Int = viewPosition - headerCount

    /** [clear] also drops the recycled rows, so all are made anew. */
    fun notifyChanged(clear: Boolean) {
        // Clearing the pool forces every row to be inflated and bound anew.
        if (clear) recyclerView.recycledViewPool.clear()
        recyclerView.adapter?.notifyDataSetChanged()
        refreshState()
    }

    fun notifyViewChanged(viewPosition: Int) { recyclerView.adapter?.notifyItemChanged(viewPosition) }
    fun notifyViewRangeChanged(viewPosition: Int, count: Int) { recyclerView.adapter?.notifyItemRangeChanged(viewPosition, count) }
    fun notifyViewRangeInserted(viewPosition: Int, count: Int) { recyclerView.adapter?.notifyItemRangeInserted(viewPosition, count) }
    fun notifyViewRangeRemoved(viewPosition: Int, count: Int) { recyclerView.adapter?.notifyItemRangeRemoved(viewPosition, count) }
    /**
     * These item-position forms shift by headerCount before notifying.
     */
    fun notifyItemChanged(itemPosition: Int) = notifyViewChanged(getViewPosition(itemPosition))
    fun notifyItemRangeChanged(itemPosition: Int, count: Int) = notifyViewRangeChanged(getViewPosition(itemPosition), count)
    fun notifyItemRangeInserted(itemPosition: Int, count: Int) = notifyViewRangeInserted(getViewPosition(itemPosition), count)
    fun notifyItemRangeRemoved(itemPosition: Int, count: Int) = notifyViewRangeRemoved(getViewPosition(itemPosition), count)

    /** The first item or the last one replaces or brings back the empty row, so all rows change. */
    fun add(position: Int, item: T) {
        items.add(position, item)
        // Example: adding to an empty list makes size 1, so the empty row is replaced by a full
        // redraw rather than an insert.
        if (items.size == 1) notifyChanged(false) else notifyItemRangeInserted(position, 1)
    }

    /**
     * Appends at the end.
     */
    fun add(item: T) = add(items.size, item)

    fun remove(position: Int): T? {
        // An index out of range, including -1 from indexOf, returns null and changes nothing.
        if (position !in items.indices) return null
        val item = items.removeAt(position)
        // Removing the last item redraws everything so the empty row comes back.
        if (items.isEmpty()) notifyChanged(false) else notifyItemRangeRemoved(position, 1)
        return item
    }

    /**
     * An item not in the list gives index -1 and returns null.
     */
    fun remove(item: T): T? = remove(items.indexOf(item))

    /**
     * Returns the replaced item; an index outside the list throws from items.set.
     */
    fun set(position: Int, item: T): T = items.set(position, item).also { notifyItemChanged(position) }

    /** True once the list's screen is destroyed (an activity's own isDestroyed). */
    fun isDestroyed(): Boolean

    /**
     * Keys shared by saveState and restoreSaved.
     */
    companion object {
        const val KEY_POSITION = "recyclerPosition"
        const val KEY_REFRESHED_AT = "recyclerRefreshedAt"
    }
}
