/*
 * Maps each resource id to its entry name and joins the names with List.toString, which gives a
 * bracketed, comma-separated list.
 */
@file:JvmName("ResourceUtilsKt")

package com.pspdfkit.internal.utilities

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("ResourceType")
internal fun formatResources(
    resources: List<Int>,
    context: Context,
): String {
    return resources.map {
        context.resources.getResourceEntryName(it)
    }.toString()
}
