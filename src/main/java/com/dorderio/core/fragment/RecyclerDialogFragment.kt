/*
 * An abstract dialog fragment that shows a RecyclerView list by implementing Recycler and sending
 * the dialog's lifecycle callbacks to Recycler's default methods. Its plain defaults (one span,
 * vertical, no paging, no dividers, no cached items) are there for subclasses to override. The
 * list, swipe-refresh and refresh-button views are looked up lazily by id. Data positions are
 * turned into view positions before the adapter is notified. Once the dialog is dismissed, the
 * Recycler resume, pause, configuration, refresh and save steps are skipped.
 */
package com.dorderio.core.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultElevation
import com.dorderio.core.base.dp
import com.dorderio.core.base.screenWidth
import com.dorderio.core.base.recycler.EmptyStateHolder
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.util.LazyViewById
import com.dorderio.core.util.isAttached
import com.dorderio.core.util.toolbarActivityOf
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

abstract class RecyclerDialogFragment<T> : DialogScreenFragment(), Recycler<T> {
    override fun getFragment(): Fragment = this

    override var stableId: Long = 0

    /**
     * The getter returns the Recycler default, and the setter only writes stableId, so any
     * assignment is kept in stableId.
     */
    override var currentStableId: Long
        get() = super<Recycler>.currentStableId
        set(value) {
            stableId = value
        }

    override lateinit var scroller: RecyclerView.SmoothScroller

    override var allowPaging: Boolean = false

    override var loading: Boolean = false

    override var showingEmpty: Boolean = false

    override var scrollListener: RecyclerView.OnScrollListener? = null

    override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null

    override fun headerCount() = 0

    override fun stackFromEnd() = false

    override fun isHorizontal() = false

    override fun showDividers() = false

    override fun autoLoadMore() = false

    override fun dividerHeight() = 0

    override fun emptyItemHeight() = -4

    override fun dragEnabled() = false

    /**
     * Reports on screen only while the fragment is resumed and Recycler's own check also passes.
     */
    override fun isOnScreen() = isResumed && super<Recycler>.isOnScreen()

    override fun isFooter(position: Int): Boolean = false

    override fun reverseLayout() = false

    override fun refreshOnStart() = true

    /**
     * The Recycler default still runs, but its value is dropped, so every item gets an elevation
     * of 0.
     */
    override fun elevationFor(view: View): Float {
        super<Recycler>.elevationFor(view)
        return 0f
    }

    override val loadMutex: Mutex = Mutex()
    override val refreshMutex: Mutex = Mutex()

    override val items: MutableList<T> = ArrayList()

    /**
     * Callers pass indexes into items; toViewPosition maps them to view positions before the
     * matching view-level notify call, and the three range methods below do the same.
     */
    override fun itemChanged(position: Int) {
        viewChanged(toViewPosition(position))
    }

    override fun itemRangeInserted(position: Int, count: Int) {
        viewRangeInserted(toViewPosition(position), count)
    }

    override fun itemRangeChanged(position: Int, count: Int) {
        viewRangeChanged(toViewPosition(position), count)
    }

    override fun itemRangeRemoved(position: Int, count: Int) {
        viewRangeRemoved(toViewPosition(position), count)
    }

    override val rv: RecyclerView by LazyViewById<RecyclerView>(this, R.id.rv)

    /**
     * Typed nullable, unlike rv, so code using these must allow for them being absent.
     */
    override val swipeRefresh: SwipeRefreshLayout? by LazyViewById<SwipeRefreshLayout>(this, R.id.srl, true)

    override val refreshButton: View? by LazyViewById<View>(this, R.id.bRefresh, true)

    override var position: Int = -1

    open val titleDivider: View? by LazyViewById<View>(this, R.id.vDividerTitle, true)

    override val scope: CoroutineScope get() = lifecycleScope

    override fun inflater(): LayoutInflater = layoutInflater

    override fun toolbarActivity(): ToolbarActivity? = toolbarActivityOf(this)

    override fun emptyMessage(): String {
        return ""
    }

    override fun screenName(): String = name

    override fun currentActivity(): Activity? = activity

    override fun sectionTitle(position: Int): String? = null

    /**
     * True only when cachedItems returns non-null, which the default here never does.
     */
    override fun hasCachedItems(): Boolean {
        return cachedItems() != null
    }

    override fun cachedItems(): List<T>? = null

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)

    override fun getItemViewType(position: Int) = 0

    @Dimension
    override fun itemSpacing(): Int = 0

    override fun defaultItems(): List<T> = emptyList()

    override fun initialItems(): List<T>? = null

    override fun disableAnimations() = false

    /**
     * Picks the layout with a refresh button only when showRefreshButton is overridden to return
     * true.
     */
    override fun layoutId() = if (showRefreshButton()) R.layout.fragment_list_with_refresh_button else R.layout.fragment_list

    override fun emptyItemLayout() = R.layout.item_empty

    override fun spanCount() = 1

    override fun showRefreshButton() = false

    override fun createScrollListener(): ScrollListener<*> = ScrollListener(this)

    /**
     * Builds the listener at most once, and only while attached, then adds it to rv and calls
     * onScrolled(rv, 0, 0) so the divider matches the current scroll position before the user
     * scrolls.
     */
    override fun initScrollListener() {
        if (scrollListener == null && isAttached(this)) {
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Shows the title divider, or lifts the view, once the list is scrolled away from the top
                    val canScrollUp = recyclerView.canScrollVertically(-1)
                    val divider = titleDivider
                    // When titleDivider is still the vDividerTitle view, its visibility is
                    // toggled; a different view from an override is raised by defaultElevation
                    // instead. For example, a list scrolled down one row can scroll up, so the
                    // divider becomes VISIBLE.
                    if (divider != null && divider.id == R.id.vDividerTitle) {
                        divider.visibility = if (canScrollUp) View.VISIBLE else View.INVISIBLE
                    } else if (divider != null) {
                        divider.elevation = if (canScrollUp) defaultElevation() else 0f
                    }
                }
            }
        }
        if (isAttached(this)) {
            rv.addOnScrollListener(scrollListener!!)
            scrollListener?.onScrolled(rv, 0, 0)
        }
    }

    /**
     * initRecyclerView must run first, because initScrollListener attaches its listener to rv.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        super<Recycler>.initRecyclerView(savedInstanceState)
        initScrollListener()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun notifyChanged(force: Boolean) {
        super<Recycler>.notifyChanged(force)
    }

    override fun shouldRefresh(): Boolean = needsRefresh()

    override fun showEmptyView() = true

    override fun itemHeight(viewType: Int) = -2

    override fun minItemHeight(viewType: Int): Int = dp(44)

    /**
     * Reads items[position] directly, so the position must be a valid index into items.
     */
    override fun isSelectedAt(position: Int) = isSelected(items[position])
    override fun isHeader(position: Int) = false
    override fun isSelected(item: T) = false

    @StringRes
    override fun emptyTextRes() = R.string.no_results

    override fun itemLayout(viewType: Int) = -1

    override fun itemWidth(viewType: Int) = screenWidth(currentActivity())

    /**
     * New items go to the front, at index 0.
     */
    override fun add(item: T) {
        add(0, item)
    }

    /**
     * An item that is not in the list gives index -1, which is passed on to remove(Int) unchanged.
     */
    override fun remove(item: T): T? = remove(items.indexOf(item))

    /**
     * Replaces the item in place, notifies that one position, and returns the item it replaced.
     */
    override fun set(position: Int, item: T): T {
        val previous = items.set(position, item)
        itemChanged(position)
        return previous
    }

    override fun createEmptyViewHolder(v: View, viewType: Int): BaseViewHolder = EmptyViewHolder(v)

    /**
     * Passes holdsItem = false and has an empty bind, so subclasses of this holder draw fixed
     * content rather than a list item.
     */
    abstract inner class BaseViewHolder(v: View) : RecyclerItemHolder(v, false) {
        init {
            fixOutOfBoundsViewMargin(v)
        }

        override fun bind(position: Int, item: T) {}
    }

    abstract inner class RecyclerItemHolder(v: View, holdsItem: Boolean = true) :
        RecyclerViewHolder<T>(this@RecyclerDialogFragment, v, holdsItem)

    /**
     * The empty-state text view is found on first use; reset clears its text so a reused holder
     * shows no old message.
     */
    open inner class EmptyViewHolder(v: View) : BaseViewHolder(v), EmptyStateHolder {
        override val emptyText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvEmpty) }

        override fun reset() {
            emptyText.text = null
        }

        override fun bind(position: Int, item: T) {}
    }

    /**
     * The dialog resumes first, and the Recycler resume runs only if the dialog has not been
     * dismissed.
     */
    override fun onResume() {
        super<DialogScreenFragment>.onResume()
        if (!dismissed) {
            super<Recycler>.onResume()
        }
    }

    /**
     * Runs in the reverse order of onResume: the Recycler pauses before the dialog does.
     */
    override fun onPause() {
        if (!dismissed) {
            super<Recycler>.onPause()
        }
        super<DialogScreenFragment>.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<DialogScreenFragment>.onConfigurationChanged(newConfig)
        if (!dismissed) {
            super<Recycler>.onConfigurationChanged(newConfig)
        }
    }

    /**
     * A refresh that arrives after dismissal is ignored.
     */
    override fun onRefresh() {
        if (!dismissed) {
            refresh()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The dialog's state is always saved; the Recycler's list state is added only while not
        // dismissed.
        super.onSaveInstanceState(outState)
        if (!dismissed) {
            saveInstanceState(outState)
        }
    }

    override fun onDestroyView() {
        // The Recycler cleans up first, while the dialog's view teardown has not yet run.
        super<Recycler>.onDestroyView()
        super<DialogScreenFragment>.onDestroyView()
    }

    /**
     * True whenever the fragment has no view, which includes before the view is created as well as
     * after it is destroyed.
     */
    override fun isDestroyed(): Boolean = view == null
}
