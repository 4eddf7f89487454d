package com.dorderio.app.fragments

import android.view.View
import com.dorderio.core.base.recycler.Recycler

/** A list whose rows can be dragged onto [DropTarget]s. */
interface DragAndDropList {
    var hostView: View?

    fun recycler(): Recycler<*>

    /** A row that takes dropped items. */
    interface DropTarget {
        val anchorView: View
        val aspectRatio: Float
        fun acceptsDrop(): Boolean
        fun getParent(): Any?
    }
}
