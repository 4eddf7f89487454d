/*
 * Treats View visibility as a boolean; INVISIBLE reads false, and hiding sets GONE.
 */
package com.pspdfkit.internal.utilities

import android.view.View

fun View.isVisible(): Boolean = visibility == View.VISIBLE
fun View.setVisible(isVisible: Boolean) {
  visibility = if (isVisible) View.VISIBLE else View.GONE
}
