package com.pspdfkit.internal.ui.dialog.utils

import com.pspdfkit.R

/**
 * Helper class to show a check icon instead of a close icon for dialogs.
 */
internal class DialogTitleViewStyle_CheckAsCloseIcon(parentStyle: DialogTitleView.DialogTitleViewStyle) : DialogTitleViewStyleWrapper(parentStyle) {
    /**
     * Only the close icon is swapped. Every other style value comes from the parent style.
     */
    override fun getCloseButtonIcon(): Int {
        return R.drawable.pspdf__ic_check
    }
}
