package com.dorderio.app.widget.stickerView

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The sticker layer of an editor: the view that the sticker helpers invalidate and hand on. */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
