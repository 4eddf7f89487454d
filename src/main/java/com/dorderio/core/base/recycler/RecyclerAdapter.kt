package com.dorderio.core.base.recycler

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of a [Recycler]; [holdsItem] rows are bound to an item, the others (empty state, headers) are static. */
abstract class RecyclerViewHolder<T>(val recycler: Recycler<T>, v: View, val holdsItem: Boolean) : RecyclerView.ViewHolder(v) {
    abstract fun bind(position: Int, item: T)
}

/** The empty-state row. The activity and the fragment name its members differently. */
interface EmptyStateHolder {
    val textView: TextView get() = emptyTextView
    val emptyTextView: TextView get() = textView
    fun unbind() {
        reset()
    }

    fun reset() {
        unbind()
    }
}

/** Shows the recycler's header rows, its items or the empty row, and its footer rows. */
class RecyclerAdapter<T>(private val recycler: Recycler<T>) : RecyclerView.Adapter<RecyclerViewHolder<T>>() {

    private val showsEmptyRow get() = recycler.items.isEmpty() && recycler.showsEmptyView && !recycler.isRefreshing()

    override fun getItemCount() =
        recycler.headerCount + (if (showsEmptyRow) 1 else recycler.items.size) + recycler.footerCount

    override fun getItemViewType(position: Int) =
        if (showsEmptyRow && position == recycler.headerCount) recycler.emptyViewType else recycler.getItemViewType(position)

    override fun getItemId(position: Int) =
        recycler.items.getOrNull(recycler.getItemPosition(position))?.hashCode()?.toLong() ?: RecyclerView.NO_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<T> {
        val empty = viewType == recycler.emptyViewType
        val v = recycler.inflater.inflate(if (empty) recycler.emptyTextRes else recycler.getItemLayout(viewType), parent, false)
        return if (empty) recycler.createEmptyViewHolder(v, viewType) else recycler.createViewHolder(v, viewType)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerViewHolder<T>, position: Int) {
        if (holder is EmptyStateHolder)
            holder.emptyTextView.text = recycler.getEmptyText().ifEmpty { holder.itemView.context.getString(recycler.emptyMessageRes) }
        else if (holder.holdsItem) {
            val itemPosition = recycler.getItemPosition(position)
            holder.bind(itemPosition, recycler.items[itemPosition])
        }
    }

    override fun onViewRecycled(holder: RecyclerViewHolder<T>) {
        (holder as? EmptyStateHolder)?.reset()
    }
}

/** Tracks whether the list is scrolled, so the toolbar is lifted while it is. */
class ScrollListener<T>(private val recycler: Recycler<T>) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        recycler.scrolled = recyclerView.canScrollVertically(-1)
        recycler.toolbarActivity?.updateToolbarElevation()
    }
}
