/*
 * Provides a base Fragment for list screens. It holds the state fields the Recycler interface
 * needs and gives default answers for its layout, view-type and data hooks, and most work is
 * delegated to Recycler's default methods. Lifecycle callbacks run both ScreenFragment's and
 * Recycler's versions in a fixed order. Recycler's resume, pause and configuration hooks are
 * skipped once `destroyed` is set. Item indexes are converted through getViewPosition before
 * change notifications reach the adapter.
 */
package com.dorderio.core.fragment

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.RecyclerEvents
import com.dorderio.core.base.displayWidth
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.EmptyStateHolder
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.base.recycler.ScrollableScreen
import com.dorderio.core.util.LazyViewById
import com.dorderio.core.util.findToolbarActivity
import com.dorderio.core.util.hasView
import com.dorderio.core.util.logException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.CancellationException

abstract class RecyclerScreenFragment<T : Any> : ScreenFragment(), Recycler<T> {

    /**
     * lateinit: reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    final override lateinit var scroller: RecyclerView.SmoothScroller
    final override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null
    /**
     * Written by the refreshedAt setter below.
     */
    final override var timestamp = 0L
    final override var editable = false
    final override var scrollEnabled = false
    final override var dirty = false
    final override var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Two separate locks, one guarding `items` and one guarding the adapter, held for Recycler's
     * use.
     */
    final override val listMutex = Mutex()
    final override val adapterMutex = Mutex()
    final override val items: MutableList<T> = ArrayList()
    override val recyclerView: RecyclerView by LazyViewById(this, R.id.rv)
    /**
     * Nullable, unlike recyclerView, so code using these must handle a missing view.
     */
    override val swipeRefreshLayout: SwipeRefreshLayout? by LazyViewById(this, R.id.srl, true)
    override val placeholderView: View? by LazyViewById(this, R.id.bRefresh, true)
    /**
     * Starts at RecyclerView.NO_POSITION (-1), meaning nothing is selected.
     */
    final override var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Shows the empty state. The default createViewHolder returns one of these for every view
     * type.
     */
    inner class EmptyViewHolder(v: View) : StaticViewHolder(v),
        EmptyStateHolder {
        /**
         * LazyThreadSafetyMode.NONE does no locking, so the first read must not race with another
         * thread.
         */
        override val emptyTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<TextView>(R.id.tvEmpty)
        }

        override fun reset() {
            emptyTextView.text = null
        }

        /**
         * Empty because this holder shows a message, not an item.
         */
        override fun bind(position: Int, item: T) {}
    }

    /**
     * Passes holdsItem = false to RecyclerViewHolder, and adjusts the view's margins once when the
     * holder is built.
     */
    abstract inner class StaticViewHolder(v: View) : ViewHolder(v, false) {
        init {
            fixOutOfBoundsViewMargin(v)
        }

        override fun bind(position: Int, item: T) {}
    }

    /**
     * Binds every holder to this fragment instance through this@RecyclerScreenFragment.
     */
    abstract inner class ViewHolder(v: View, holdsItem: Boolean = true) :
        RecyclerViewHolder<T>(this@RecyclerScreenFragment, v, holdsItem)

    //////////////////////////////// LIFECYCLE  //////////////////////////////////////

    override fun onDestroyView() {
        /**
         * Restores the header first, then Recycler's teardown runs before ScreenFragment's.
         */
        setHeaderVisible(true)
        super<Recycler>.onDestroyView()
        super<ScreenFragment>.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // List state is written only while the fragment is not destroyed.
        if (!destroyed) saveState(outState)
    }

    /**
     * The global listener hears of the screen only when it becomes visible while idle. Hiding
     * instead calls setHeaderVisible with its default argument.
     */
    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isIdle())
            RecyclerEvents.listener?.onVisible(this)

        if (isVisibleToUser)
            onDataCleared()
        else
            setHeaderVisible()
    }

    //////////////////////////////// CALLBACKS ///////////////////////////////////////

    override fun recreateScrollListeners() {
        super.recreateScrollListeners()
        // Also rebuilds the listeners of every nested scrollable.
        forEachScrollable(ScrollableScreen<*>::recreateScrollListeners)
    }

    override fun getAlpha(view: View): Float {
        return super.getAlpha(view)
    }

    override fun onContentCreated(savedInstanceState: Bundle?) {
        // Restoring runs first, so later steps see the saved list state.
        restoreState(savedInstanceState)

        if (userVisible)
            onDataCleared()

        if (shouldShowDrawer()) {
            try {
                // With the base hooks, currentItems is null, so hasData() is false and emptyList
                // is passed. A subclass whose hasData() is true but whose currentItems is null
                // passes null instead.
                setItems(currentItems ?: if (hasData()) null else emptyList)
            } catch (e: Throwable) {
                // Rethrown so that coroutine cancellation is not swallowed; on the JVM, Kotlin's
                // CancellationException is this type. Any other error is only logged.
                if (e is CancellationException) throw e
                logException(3, e)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // ScreenFragment reacts first; Recycler follows only while not destroyed.
        super<ScreenFragment>.onConfigurationChanged(newConfig)
        if (!destroyed) super<Recycler>.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super<ScreenFragment>.onResume()
        if (!destroyed) super<Recycler>.onResume()
    }

    override fun onPause() {
        // Mirrors onResume: Recycler pauses before ScreenFragment does.
        if (!destroyed) super<Recycler>.onPause()
        super<ScreenFragment>.onPause()
    }

    override fun scrollToTop() {
        super<Recycler>.scrollToTop()
        super<ScreenFragment>.scrollToTop()
    }

    //////////////////////////////// HELPERS  ////////////////////////////////////////

    @get:LayoutRes
    override val emptyTextRes: Int get() = R.layout.item_empty

    override val emptyList: List<T> get() = listOf()

    /**
     * Every view type gets the full display width of the host activity.
     */
    override fun getItemSize(viewType: Int) = displayWidth(hostActivity)

    /**
     * Shown only when there is no data, no load is running, and the host is a DrawerActivity.
     */
    open fun shouldShowDrawer(): Boolean = !hasData() && !isRefreshing() && activity is DrawerActivity

    /** Grows with the screen class and by one more in landscape. */
    fun columnCount(): Int = when {
        // For example, a plain tablet in landscape gets 4 columns, and a phone in portrait gets 2.
        isLargeTablet -> if (isLandscape()) 5 else 4
        isTablet -> if (isLandscape()) 4 else 3
        else -> if (isLandscape()) 3 else 2
    }

    /**
     * The refresh-button layout is picked only when showRefreshButton is overridden to true.
     */
    override val layoutId: Int
        get() = if (showRefreshButton) R.layout.fragment_list_with_refresh_button else R.layout.fragment_list

    /**
     * True when scrolled away from the top or marked dirty. hasView() guards the lazy recyclerView
     * lookup before a view exists; && binds tighter than ||.
     */
    override fun isContentScrolled(): Boolean =
        super.isContentScrolled() || dirty || hasView() && recyclerView.canScrollVertically(-1)

    /**
     * Falls back to the root view when no view is attached.
     */
    override val scrollableView: View? get() = if (hasView()) recyclerView else view

    final override val inflater: LayoutInflater get() = layoutInflater

    final override val toolbarActivity: ToolbarActivity? get() = fragment.findToolbarActivity()

    override val hostActivity: Activity? get() = fragment.activity

    override val fragment: Fragment get() = this

    final override val coroutineScope: CoroutineScope get() = lifecycleScope

    /**
     * Falls back to the runtime class name when no name is set.
     */
    override val recyclerName: String get() = name ?: javaClass.simpleName

    override val searchQuery: String get() = ""

    @get:StringRes
    override val emptyMessageRes: Int get() = R.string.no_results

    override val currentItems: List<T>? get() = null

    override val cachedItems: List<T>? get() = null

    /**
     * False in the base class, because currentItems is always null here.
     */
    override fun hasData(): Boolean = currentItems != null

    override fun isRefreshing(): Boolean = isLoading()

    /**
     * Requires the fragment to be resumed as well as Recycler's own active check.
     */
    override fun isActive(): Boolean = isResumed && super.isActive()

    override val headerCount: Int get() = 0

    override val footerCount: Int get() = 0

    @get:Dimension
    override val itemSpacing: Int get() = 0

    /**
     * Kept apart from the default item view type 0, so empty rows are not mistaken for items.
     */
    override val emptyViewType: Int get() = -4

    override val spanCount: Int get() = 1

    override val showRefreshButton: Boolean get() = false

    override val isHorizontal: Boolean get() = false

    override val reverseLayout: Boolean get() = false

    override val stackFromEnd: Boolean get() = false

    override val hasFixedSize: Boolean get() = false

    override val showsDividers: Boolean get() = false

    override val keepsScrollPosition: Boolean get() = false

    override val showsFastScroller: Boolean get() = false

    override val showsEmptyView: Boolean get() = true

    override val animatesChanges: Boolean get() = true

    override fun isFullSpan(position: Int): Boolean = false

    override fun isHeader(position: Int): Boolean = false

    override fun isItemSelected(item: T): Boolean = false

    /**
     * `position` indexes `items` directly. A value outside 0..items.size-1 throws
     * IndexOutOfBoundsException.
     */
    override fun isSelected(position: Int): Boolean = isItemSelected(items[position])

    /**
     * -2 and -1 equal ViewGroup.LayoutParams.WRAP_CONTENT and MATCH_PARENT.
     */
    override fun getItemHeight(viewType: Int): Int = -2

    override fun getItemWidth(viewType: Int): Int = -1

    override fun getMinItemHeight(viewType: Int): Int = dpToPx(44)

    override fun getSectionTitle(position: Int): String? = null

    override fun getItemViewType(position: Int): Int = 0

    override fun createScrollListener(): ScrollListener<*> = ScrollListener(this)

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)

    override fun createViewHolder(v: View, viewType: Int): ViewHolder = EmptyViewHolder(v)

    /**
     * Setting stores the value in `timestamp`; reading goes through Recycler's default getter.
     */
    final override var refreshedAt: Long
        get() = super.refreshedAt
        set(value) {
            timestamp = value
        }

    /**
     * These final overrides pin Recycler's default behaviour so subclasses cannot replace it.
     */
    final override fun getViewPosition(itemPosition: Int): Int = super.getViewPosition(itemPosition)

    final override fun getItemPosition(viewPosition: Int): Int = super.getItemPosition(viewPosition)

    final override fun isListReady(): Boolean = super.isListReady()

    final override fun clearItems() = super.clearItems()

    final override fun hideProgress() = super.hideProgress()

    final override fun showProgress() = super.showProgress()

    final override fun reload() = super.reload()

    final override fun resetAdapter(recreateAdapter: Boolean, resetItems: Boolean) =
        super.resetAdapter(recreateAdapter, resetItems)

    final override fun onRestoreState(savedInstanceState: Bundle?) = super.onRestoreState(savedInstanceState)

    /** Restores the list (and what a subclass keeps) when the content is created. */
    open fun restoreState(savedInstanceState: Bundle?) = onRestoreState(savedInstanceState)

    /**
     * New items go to the front of the list.
     */
    override fun add(item: T) = add(0, item)

    /**
     * Removes by the index of the first equal item.
     */
    override fun remove(item: T): T? = remove(items.indexOf(item))

    override fun set(position: Int, item: T): T {
        // Returns the replaced item after notifying the adapter at that row's view position.
        val previous = items.set(position, item)
        notifyItemChanged(position)
        return previous
    }

    /**
     * Item indexes are converted to adapter positions, since the two can differ.
     */
    override fun notifyItemChanged(position: Int) = notifyViewChanged(getViewPosition(position))

    override fun notifyItemRangeChanged(position: Int, count: Int) =
        notifyViewRangeChanged(getViewPosition(position), count)

    override fun notifyItemRangeInserted(position: Int, count: Int) =
        notifyViewRangeInserted(getViewPosition(position), count)

    override fun notifyItemRangeRemoved(position: Int, count: Int) =
        notifyViewRangeRemoved(getViewPosition(position), count)

    //////////////////////////////// LISTENERS  //////////////////////////////////////

    override fun onRefresh() {
        // A refresh after destruction does nothing.
        if (!destroyed) reload()
    }

    override fun refresh() = onRefresh()

    /**
     * Lets Recycler's default code check this fragment's destroyed state.
     */
    override fun isDestroyed(): Boolean = destroyed
}
