/*
 * Supplies default behaviour for the Recycler contract around a given RecyclerView: a single-span
 * vertical list with no header, footer, selection or drag, swipe enabled, and an in-memory item
 * list plus two mutexes. Subclasses override the hooks that return null, false or zero to supply
 * real data and layout. Edits made through set write to items first and then notify the adapter,
 * converting the data index to an adapter position. setUp restores state with no saved input and
 * then resumes, in that order.
 */
package com.dorderio.core.base.recycler

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.base.displayWidth
import com.dorderio.core.base.dpToPx
import core.R
import kotlinx.coroutines.sync.Mutex

abstract class BaseRecycler<T>(override val recyclerView: RecyclerView) : Recycler<T> {
    override lateinit var scroller: RecyclerView.SmoothScroller

    /**
     * Runs the inherited layout setup first, then adjusts the result if the layout manager is a
     * LinearLayoutManager, which includes GridLayoutManager as its subclass.
     */
    override fun setupLayout() {
        super.setupLayout()
        (layoutManager as? LinearLayoutManager)?.apply {
            // Forces vertical scrolling, overriding any orientation chosen during the inherited
            // setup.
            orientation = RecyclerView.VERTICAL
            initialPrefetchItemCount = 5
        }
    }

    override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null

    override fun createScrollListener(): ScrollListener<*> = ScrollListener(this)

    override fun getSpanCount(): Int = 1

    override fun getEmptyTextRes(): Int = R.layout.item_empty

    @StringRes
    override fun getNoResultsText(): Int = R.string.no_results

    override fun isHeaderVisible(): Boolean = false

    override fun isFooterVisible(): Boolean = false

    /**
     * Because getCurrentItems returns null here, this is false until a subclass returns a list,
     * even an empty one.
     */
    override fun hasData(): Boolean = currentItems != null
    override fun getCurrentItems(): List<T>? = null
    override fun getInitialItems(): List<T>? = null
    override fun getEmptyList(): List<T> = emptyList()
    override fun isLoadingMore(): Boolean = false

    override var scrollListener: RecyclerView.OnScrollListener? = null

    override var swipeRefreshLayout: SwipeRefreshLayout? = null

    override val hasHeader = false
    override val hasFooter = false

    override fun getAlpha(view: View): Float {
        return super.getAlpha(view)
    }

    override var placeholderView: View? = null

    override val offset: Int = 0

    override val headerCount: Int = 0

    @get:Dimension
    override val spacing: Int = 0

    override var refreshing = false
    override var dirty = false
    override var editable = false
    override var paused = false
    override var loaded = false
    override var timestamp = 0L
    /**
     * NO_POSITION means nothing is selected, which matches selection being disabled by default.
     */
    override var selectedPosition = RecyclerView.NO_POSITION

    override val listMutex = Mutex()
    override val adapterMutex = Mutex()
    /**
     * Backing list for the index-based edits below; its indices are data indices, not adapter
     * positions.
     */
    override val items = mutableListOf<T>()

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)

    override fun isSwipeEnabled(): Boolean = true

    override fun isSelectionEnabled(): Boolean = false

    override fun isDragEnabled(): Boolean = false

    override fun isItemSelectable(item: T): Boolean = false

    override fun hasPendingMutations(): Boolean = false

    override fun getPreloadOffset(): Int = -4

    override fun getSearchQuery(): String = ""

    override fun getName(): String = javaClass.simpleName

    override fun hasResults(): Boolean = hasResultsFor()

    override fun isHeaderPosition(index: Int): Boolean = false

    override fun isFooterPosition(index: Int): Boolean = false

    /**
     * Indexes items directly, so an index outside items throws before isItemSelectable is asked.
     */
    override fun isItemSelectableAt(index: Int): Boolean = isItemSelectable(items[index])

    override fun getItemTitle(position: Int): String? = null

    override fun getItemViewType(position: Int): Int = 0

    override fun getItemWidth(position: Int): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getItemHeight(position: Int): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getMinItemHeight(position: Int): Int = dpToPx(44)

    override fun getMaxItemWidth(position: Int): Int = displayWidth(activity)

    override fun updateTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    override fun onRefresh() {
        refresh()
    }

    /**
     * Passing null restores as if there were no saved state, and onResume runs only after that
     * restore.
     */
    fun setUp() {
        onRestoreState(null)
        onResume()
    }

    // Data indices are converted to adapter positions before notifying the adapter
    override fun notifyItemChanged(index: Int) {
        notifyAdapterItemChanged(toAdapterPosition(index))
    }

    override fun notifyItemRangeChanged(index: Int, count: Int) {
        // Only the start index is converted; count is unchanged because the whole range shifts by
        // the same amount.
        notifyAdapterItemRangeChanged(toAdapterPosition(index), count)
    }

    override fun notifyItemRangeInserted(index: Int, count: Int) {
        notifyAdapterItemRangeInserted(toAdapterPosition(index), count)
    }

    override fun notifyItemRangeRemoved(index: Int, count: Int) {
        notifyAdapterItemRangeRemoved(toAdapterPosition(index), count)
    }

    override fun add(item: T) {
        // Inserts at index 0, so new items appear at the front, not the end.
        add(0, item)
    }

    /**
     * indexOf matches by equals and finds the first occurrence, so only one of several duplicates
     * is removed.
     */
    override fun remove(item: T): T? = remove(items.indexOf(item))

    override fun set(index: Int, item: T): T {
        // items.set returns the replaced element and throws on a bad index, in which case the
        // adapter is not notified.
        val previous = items.set(index, item)
        notifyItemChanged(index)
        return previous
    }
}
