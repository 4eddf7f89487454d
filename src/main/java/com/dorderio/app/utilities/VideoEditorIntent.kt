package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

/**
 * The intent that opens the video editor (of the "dynamic" feature) with [params] as extras; null when the app
 * has no video editor.
 */
fun Context.videoEditorIntent(vararg params: Pair<String, Any?>): Intent? =
    Intent().setClassName(this, "com.dorderio.dynamic.VideoEditorActivity").putExtras(bundleOf(*params))
        .takeIf { it.resolveActivity(packageManager) != null }
