package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A callable bound to one holder and view ID that searches the holder's item view on every invoke,
 * without caching the result.
 */
class ViewHolderFinderB(private val holder: RecyclerView.ViewHolder, private val viewId: Int) : () -> View {

    override fun invoke(): View {
        return holder.itemView.findViewById(viewId)
    }
}
