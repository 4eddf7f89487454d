/*
 * On each call, finds the view with this id in the holder's item view, typed as non-null.
 */
package com.dorderio.app.activity.main

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class RequiredItemViewAlt(private val holder: RecyclerView.ViewHolder, @IdRes private val id: Int) : () -> View {
    override operator fun invoke(): View = holder.itemView.findViewById<View>(id)
}
