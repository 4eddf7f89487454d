/*
 * Hosts a scrolling list as an activity: it holds the list state and view lookups that the
 * Recycler interface works on, and gives neutral defaults for the layout and behaviour hooks so
 * subclasses override only what differs. The views are found lazily by id from the layout picked
 * in layoutResId, so they must not be read before that layout is set as content. Lifecycle
 * callbacks are forwarded to both ToolbarActivity and Recycler, in an order chosen per callback.
 * Change notifications given in item positions are turned into adapter positions before they are
 * passed on.
 */
package com.dorderio.core.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.screenWidth
import com.dorderio.core.base.recycler.EmptyStateHolder
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.base.recycler.Scrollable
import com.dorderio.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

abstract class RecyclerActivity<T> : ToolbarActivity(), Recycler<T> {

    /**
     * Coroutines started through this scope follow the activity lifecycle and are cancelled when
     * it is destroyed.
     */
    final override val scope: CoroutineScope = lifecycleScope

    final override val listMutex: Mutex = Mutex()

    final override val adapterMutex: Mutex = Mutex()

    final override val items: MutableList<T> = ArrayList()

    /**
     * The lookup runs on first read and is then cached with no locking, so the layout must already
     * contain a view with this id by then.
     */
    override val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.rv) }

    override val swipeRefreshLayout: SwipeRefreshLayout? by lazy(LazyThreadSafetyMode.NONE) {
        // The safe cast yields null when the id is absent or the view is of another type, so
        // layouts without a swipe container still work.
        findViewById<View>(R.id.srl) as? SwipeRefreshLayout
    }

    override val refreshButton: View? by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bRefresh) }

    final override var scrollPosition: Int = -1

    final override lateinit var scroller: RecyclerView.SmoothScroller

    final override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null

    final override var lastRefreshTime: Long = 0

    final override var dirty: Boolean = false

    final override var scrollPending: Boolean = false

    final override var scrolled: Boolean = false

    final override var scrollListener: RecyclerView.OnScrollListener? = null

    final override val inflater: LayoutInflater
        get() = layoutInflater

    final override val toolbarActivity: ToolbarActivity
        get() = this

    final override val hostActivity: Activity?
        get() = this

    /**
     * Null because the list lives directly in the activity, not in a fragment.
     */
    final override val fragment: Fragment? get() = null

    final override fun updateRefreshTime(value: Long) {
        lastRefreshTime = value
    }

    override val headerCount: Int get() = 0

    override val footerCount: Int get() = 0

    @get:Dimension
    override val itemSpacing: Int get() = 0

    override val emptyViewType: Int get() = -4

    override fun getItemLayout(viewType: Int): Int = -1

    override fun getColumns(): Int = 1

    override fun getItemSize(viewType: Int): Int = -2

    /**
     * Default estimate is 44 dp converted to pixels for the current display.
     */
    override fun getEstimatedItemHeight(viewType: Int): Int = dpToPx(44)

    override fun getEstimatedItemWidth(viewType: Int): Int = screenWidth(hostActivity)

    override fun getItemViewType(i: Int): Int = 0

    override fun hasRefreshButton(): Boolean = false

    override fun hasHeader(): Boolean = false

    override fun hasFooter(): Boolean = false

    override fun isSwipeEnabled(): Boolean = true

    override fun showsEmptyView(): Boolean = true

    override fun isReversed(): Boolean = false

    override val isHorizontal: Boolean get() = false

    override fun isStaggered(): Boolean = false

    override fun hasStableIds(): Boolean = false

    override fun isNestedScrolling(): Boolean = false

    override fun isHeaderPosition(position: Int): Boolean = false

    override fun isFooterPosition(position: Int): Boolean = false

    override fun isItemSelectable(item: T): Boolean = false

    /**
     * Indexes items directly, so itemPosition is an index into the item list, and an index out of
     * range throws IndexOutOfBoundsException.
     */
    override fun isItemSelectableAt(itemPosition: Int): Boolean = isItemSelectable(items[itemPosition])

    override fun getItemTitle(itemPosition: Int): String? = null

    override val currentItems: List<T>? get() = null

    /**
     * False by default, since currentItems is null unless a subclass overrides it.
     */
    override fun hasCurrentItems(): Boolean = currentItems != null

    override val pendingItems: List<T>? get() = null

    override fun getPlaceholderItems(): List<T> = emptyList()

    override fun getEmptyText(): String = ""

    override val logTag: String
        get() = javaClass.simpleName

    override val emptyTextRes: Int
        get() = R.layout.item_empty

    @StringRes
    override fun getNoResultsText(): Int = R.string.no_results

    /**
     * The refresh button lookup only finds a view when this picks the layout with the button.
     */
    override val layoutResId: Int get() =
        if (hasRefreshButton())
            R.layout.activity_list_with_refresh_button
        else
            R.layout.activity_list

    /**
     * Snackbars anchor to the coordinator layout when there is one, otherwise to the list itself.
     */
    override val snackbarParent: View?
        get() = coordinatorLayout ?: recyclerView

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)

    override fun createScrollListener(): ScrollListener<*> = ScrollListener(this)

    override fun createEmptyViewHolder(v: View, viewType: Int): StaticViewHolder = EmptyViewHolder(v)

    // Item positions are converted to adapter positions before notifying
    override fun notifyItemChanged(itemPosition: Int) {
        notifyViewChanged(getViewPosition(itemPosition))
    }

    override fun notifyItemRangeChanged(itemPosition: Int, count: Int) {
        // Only the start is shifted; the count passes through unchanged, since a range of items
        // stays contiguous in adapter positions.
        notifyViewRangeChanged(getViewPosition(itemPosition), count)
    }

    override fun notifyItemRangeInserted(itemPosition: Int, count: Int) {
        notifyViewRangeInserted(getViewPosition(itemPosition), count)
    }

    override fun notifyItemRangeRemoved(itemPosition: Int, count: Int) {
        notifyViewRangeRemoved(getViewPosition(itemPosition), count)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun notifyChanged(clear: Boolean) {
        // Overridden only to carry the lint suppression; the behaviour is inherited unchanged.
        super.notifyChanged(clear)
    }

    // New items go to the top of the list
    override fun add(item: T) {
        add(0, item)
    }

    /**
     * Finds the first equal element; when the item is not in the list, indexOf gives -1 and that
     * value is passed to remove(Int).
     */
    override fun remove(item: T): T? = remove(items.indexOf(item))

    override fun set(i: Int, item: T): T {
        // The list size does not change, so a change notification for that one index is enough,
        // and the replaced element is returned.
        val previous = items.set(i, item)
        notifyItemChanged(i)
        return previous
    }

    override fun isRefreshing(): Boolean = isLoading()

    /**
     * Refresh needs the activity to be active as well as passing the Recycler checks.
     */
    override fun isRefreshAllowed(): Boolean = active && super.isRefreshAllowed()

    override fun shouldElevateToolbar(): Boolean =
        super.shouldElevateToolbar() || scrolled || recyclerView.canScrollVertically(-1)

    override fun onToolbarUpdated() {
        super.onToolbarUpdated()
        // A zero-distance scroll event makes the listener apply its toolbar effects again against
        // the updated toolbar.
        scrollListener?.onScrolled(recyclerView, 0, 0)
    }

    override fun recreateScrollListeners() {
        // Rebuilds the Recycler's own listeners first, then those of each nested scrollable.
        super<Recycler>.recreateScrollListeners()
        forEachScrollable(Scrollable::recreateScrollListeners)
    }

    @CallSuper
    override fun onCreateView(savedInstanceState: Bundle?) {
        // The list is set up before the hook runs, so onRecyclerInitialized can rely on the
        // adapter and layout manager; subclasses must call super to keep this.
        initRecycler(savedInstanceState)
        onRecyclerInitialized()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<ToolbarActivity>.onConfigurationChanged(newConfig)
        super<Recycler>.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super<ToolbarActivity>.onResume()
        // On resume the activity goes first and the list second; onPause below uses the opposite
        // order, so list work stops before the activity pauses.
        super<Recycler>.onResume()
    }

    override fun onPause() {
        super<Recycler>.onPause()
        super<ToolbarActivity>.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // List state is written after the framework has saved the view hierarchy.
        saveState(outState)
    }

    override fun onDestroy() {
        // The list and its views are released before the framework's own destroy runs.
        release(true)
        onDestroyView()
        super.onDestroy()
    }

    override fun onRefresh() {
        // Swipe-to-refresh and the refresh button both end up here.
        refresh()
    }

    open inner class EmptyViewHolder(v: View) : StaticViewHolder(v), EmptyStateHolder {

        override val textView: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvEmpty)
        }

        override fun unbind() {
            // Clears the message so a recycled empty holder shows no stale text.
            textView.text = null
        }

        /**
         * The empty state has no item, so there is nothing to bind.
         */
        override fun bind(position: Int, item: T) {}
    }

    // Holder for views that are not bound to an item, such as the empty state
    abstract inner class StaticViewHolder(v: View) : ViewHolder(v, false) {
        init {
            // The margin is fixed once at creation, because static holders are never rebound to an
            // item.
            fixOutOfBoundsViewMargin(v)
        }

        override fun bind(position: Int, item: T) {}
    }

    /**
     * Holders carry an item by default; StaticViewHolder passes false for rows with no item.
     */
    abstract inner class ViewHolder(v: View, holdsItem: Boolean = true) :
        RecyclerViewHolder<T>(this@RecyclerActivity, v, holdsItem)
}
