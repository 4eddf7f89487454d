/*
 * A function object that finds a view by ID inside a RecyclerView holder's item view whenever
 * invoked.
 */
package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolderFinder(private val holder: RecyclerView.ViewHolder, private val viewId: Int) : () -> View {

    override fun invoke(): View {
        return holder.itemView.findViewById(viewId)
    }
}
