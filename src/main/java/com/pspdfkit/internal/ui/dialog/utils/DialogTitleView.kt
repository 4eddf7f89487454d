/*
 * Lays out a title row in code: a TextView on the left and a close ImageButton on the right. The
 * style is applied once at construction and can be applied again through setStyle, which only
 * swaps the close icon.
 */
package com.pspdfkit.internal.ui.dialog.utils

import android.content.Context
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/** A dialog's title row: the title and a close button whose icon comes from the [DialogTitleViewStyle]. */
internal class DialogTitleView(context: Context, style: DialogTitleViewStyle) : LinearLayout(context) {

    interface DialogTitleViewStyle {
        @DrawableRes
        fun getCloseButtonIcon(): Int
    }

    val titleView = TextView(context)
    val closeButton = ImageButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Zero width with weight 1 lets the title take all the room the button leaves.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(closeButton)
        setStyle(style)
    }

    fun setStyle(style: DialogTitleViewStyle) {
        closeButton.setImageResource(style.getCloseButtonIcon())
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }
}
