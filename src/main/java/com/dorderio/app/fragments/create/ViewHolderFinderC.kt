package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Invoking this searches the bound holder's item view for the stored ID again each time, so no
 * lookup result is kept.
 */
class ViewHolderFinderC(private val holder: RecyclerView.ViewHolder, private val viewId: Int) : () -> View {

    override fun invoke(): View {
        return holder.itemView.findViewById(viewId)
    }
}
