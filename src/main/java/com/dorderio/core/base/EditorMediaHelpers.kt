package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.core.content.ContextCompat

// Helpers of the editor's photos, videos, element actions and colours.

fun View.colorOf(id: Int): Int = ContextCompat.getColor(context, id)

/** The activity behind this context while it is not finishing, else null. */
fun Context.activityOrNull(): Activity? = when (this) {
    is Activity -> takeUnless { it.isFinishing || it.isDestroyed }
    is ContextWrapper -> baseContext?.activityOrNull()
    else -> null
}
