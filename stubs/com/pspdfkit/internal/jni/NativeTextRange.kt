/* Stand-in for the PDF SDK's native engine (the engine can't be had here): a range of page text with its rectangles. */
package com.pspdfkit.internal.jni

import android.graphics.RectF

data class NativeTextRange(val index: Int, val length: Int, val rects: ArrayList<RectF>, val markupRects: ArrayList<RectF>)
