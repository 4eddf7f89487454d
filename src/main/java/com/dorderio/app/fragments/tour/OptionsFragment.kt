package com.dorderio.app.fragments.tour

import android.view.View
import android.widget.TextView
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.fluer.app.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A step that offers options to pick from: a header row, then one row per option. The picked item
 * positions come out of [selectedPositions]; the next button sends the choice ([submitSelection]).
 */
abstract class OptionsFragment<T : Any> : RecyclerScreenFragment<T>() {

    /** The option picked when the step opens. */
    var preselectedPosition: Int? = null

    private val selected = MutableStateFlow<Collection<Int>>(emptySet())
    val selectedPositions: Flow<Collection<Int>> get() = selected

    abstract fun getEmployeeOptions(): List<T>

    abstract fun submitSelection()

    abstract fun getLayoutResId(viewType: Int): Int

    open fun getFragmentLayoutResId(): Int = com.dorderio.core.R.layout.fragment_list

    open fun getContentLayoutResId(): Int = getFragmentLayoutResId()

    override val layoutId: Int get() = getFragmentLayoutResId()

    override val headerCount: Int get() = 1

    override fun getItemViewType(position: Int) = if (position < headerCount) -2 else 0

    override fun getItemLayout(viewType: Int) = getLayoutResId(viewType)

    override val currentItems: List<T> get() = getEmployeeOptions()

    override fun onContentCreated(savedInstanceState: android.os.Bundle?) {
        super.onContentCreated(savedInstanceState)
        setItems(getEmployeeOptions())
        preselectedPosition?.let { selected.value = setOf(it) }
        view?.findViewById<View>(R.id.bNext)?.setOnClickListener { submitSelection() }
    }

    fun refreshItems() = notifyChanged(false)

    /** The choice is complete enough to go on. */
    open fun onProgressChange(ready: Boolean) {
        view?.findViewById<View>(R.id.bNext)?.isEnabled = ready
    }

    inner class OptionViewHolder(v: View) : ViewHolder(v) {
        override fun bind(position: Int, item: T) {
            (itemView as? TextView ?: itemView.findViewById(R.id.tvName))?.text = item.toString()
            itemView.isSelected = position in selected.value
            itemView.setOnClickListener { selected.value = setOf(position) }
        }
    }
}
