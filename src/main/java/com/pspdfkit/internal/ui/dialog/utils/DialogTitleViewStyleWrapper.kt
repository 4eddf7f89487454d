package com.pspdfkit.internal.ui.dialog.utils

/** A style that takes every value from [parentStyle]; subclasses replace single values. */
internal open class DialogTitleViewStyleWrapper(private val parentStyle: DialogTitleView.DialogTitleViewStyle) :
    DialogTitleView.DialogTitleViewStyle {
    override fun getCloseButtonIcon(): Int = parentStyle.getCloseButtonIcon()
}
