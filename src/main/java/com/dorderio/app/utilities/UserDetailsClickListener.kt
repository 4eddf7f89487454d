/*
 * Click listener that keeps every value it is built with. On each click it passes all of them,
 * followed by the clicked view, to `UtilsKt$updateUserDetails$7`.M.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class UserDetailsClickListener(
  val textView: TextView,
  val editText: EditText,
  val context: Context,
  val rootView: View,
  val detailKey: String,
  val changed: Ref.BooleanRef,
  val dialog: AlertDialog,
  val extras: Array<out Pair<*, *>>,
  val newValue: String,
  val originalValue: String,
  val userJson: JSONObject,
  val callback: (Any?) -> Unit,
  val onUpdated: (() -> Unit)?
) : View.OnClickListener {

  override fun onClick(it: View) {
    `UtilsKt$updateUserDetails$7`.M(
        textView,
        editText,
        context,
        rootView,
        detailKey,
        changed,
        dialog,
        extras,
        newValue,
        originalValue,
        userJson,
        callback,
        onUpdated,
        it
    )
  }

}
