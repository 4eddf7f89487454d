/*
 * Decides whether document-info groups and items are shown, and sets a group's icon from the
 * theme. A group counts as empty when none of its items has a real value; the editing-mode check
 * runs after that and can override it. The item check and the icon update read from the shared
 * DocumentInfoState.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.LocalizationUtils

internal fun DocumentInfoGroup.shouldHideGroup(
    context: Context,
    isInEditingMode: Boolean,
): Boolean {
    // The group is hidden only when no item has a value, so a single filled item is enough to show
    // the whole group.
    val isHidden = items.firstOrNull { item ->
        (
            // Check for having page binding item not having unknown value (default).
            if (item is PageBindingDocumentInfoItem) {
                // A page-binding item whose label equals the localized "unknown" text counts as
                // having no value.
                item.getLabelValue(context) != LocalizationUtils.getString(context, R.string.pspdf__page_binding_unknown)
            } else {
                item.getLabelValue(context).isNotEmpty()
            }
            ) // Catch every other item with any label value.
    } == null
    // In editing mode the content group always stays visible, even when every item in it is empty.
    return if (isInEditingMode && type == DocumentInfoGroup.Type.CONTENT) {
        false
    } else {
        isHidden
    }
}

/**
 * Outside editing mode this follows the item's own isHidden flag; in editing mode no item is
 * hidden.
 */
internal fun DocumentInfoItem.shouldHideItem(state: DocumentInfoState): Boolean = !state.isInEditingMode && isHidden

internal fun DocumentInfoGroup.updateDocumentInfoGroupWithThemeIcon(documentInfoState: DocumentInfoState) {
    // Updating Icon acc to the theme set
    documentInfoState.themeConfiguration?.let {
        // Types other than content, changes and size fall back to the content icon; with no theme
        // configuration the icon is left as it is.
        val themeIconResource = when (type) {
            DocumentInfoGroup.Type.CONTENT -> it.documentInfoContentIcon
            DocumentInfoGroup.Type.CHANGES -> it.documentInfoChangesIcon
            DocumentInfoGroup.Type.SIZE -> it.documentInfoSizeIcon
            else -> it.documentInfoContentIcon
        }
        setIconResourceId(themeIconResource)
    }
}
