package com.dorderio.core.util

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf

/** An intent for [cls] with [params] as its extras. */
fun Context.intentFor(cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
    Intent(this, cls).putExtras(bundleOf(*params))

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    intentFor(T::class.java, *params)

/** Dismisses [dialog] if there is one. */
fun dismissDialog(dialog: AlertDialog?) {
    dialog?.dismiss()
}
