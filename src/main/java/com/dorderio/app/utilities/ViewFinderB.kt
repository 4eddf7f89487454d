/*
 * Supplies a view on demand; each call searches the holder's item view for the id.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ViewFinderB(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById(id)
}
