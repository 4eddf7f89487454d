/*
 * On each call, finds the view with this id in the holder's item view, or null if it is absent or
 * not a TextView.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class OptionalItemTextView(private val holder: RecyclerView.ViewHolder, @IdRes private val id: Int) : () -> TextView? {
    override fun invoke(): TextView? = holder.itemView.findViewById<View>(id) as? TextView
}
