package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.widget.LinearLayout

/**
 * Creates a [LinearLayout] for the given context.
 */
internal object LinearLayoutFactory : (Context) -> LinearLayout {
  /**
   * Returns a new, unconfigured LinearLayout on every call.
   */
  override fun invoke(it: Context): LinearLayout {
    return LinearLayout(it)
  }
}
