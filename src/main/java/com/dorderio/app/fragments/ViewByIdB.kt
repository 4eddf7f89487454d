/*
 * Finds a child view by id inside this holder's item view.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.ViewHolder.ViewByIdB(id: Int): View = itemView.findViewById(id)
