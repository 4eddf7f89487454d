/*
 * Compose rows of the annotation list: one row per annotation or form element, a section header,
 * and a footer with the count. Sizes come from AnnotationListValues, and the colour ints of
 * AnnotationListItemStyling are wrapped in Compose Color. Strings come from resources through
 * LocalContext.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.annotation.ColorInt
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.views.outline.annotations.ListItem

/** One annotation or form element: its type, its page, and the drag handle while it can be edited. */
@Composable
internal fun AnnotationListItem(
    listItem: ListItem,
    isItemEditableAndEditing: Boolean,
    styling: AnnotationListItemStyling,
    values: AnnotationListValues,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // An item with no annotation renders nothing, not even an empty row.
    val annotation = listItem.annotation ?: return
    // Form items show the field's name. Other items show the type's enum name in lower case with a
    // capital first letter, so INK becomes Ink.
    val title = if (listItem is ListItem.FormListItem) {
        listItem.formElement.formField.name
    } else {
        annotation.type.name.lowercase().replaceFirstChar { it.uppercase() }
    }
    Row(
        modifier = modifier
            .height(values.listItemHeight)
            .background(Color(styling.itemBackgroundColor))
            .padding(horizontal = values.itemPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes the remaining width, so the drag handle keeps its own size at the
        // end of the row.
        Column(Modifier.weight(1f)) {
            Text(title, color = Color(styling.mainTextColor), fontSize = values.itemTextSize)
            Text(
                context.getString(R.string.pspdf__annotation_list_page, annotation.pageIndex + 1),
                color = Color(styling.secondaryTextColor),
            )
        }
        // The null content description marks the handle as decorative, so accessibility services
        // skip it.
        if (isItemEditableAndEditing) {
            Icon(
                painter = painterResource(styling.dragHandleIconSrc),
                contentDescription = null,
                tint = Color(styling.dragHandleIconColor),
            )
        }
    }
}

@Composable
internal fun AnnotationListHeader(title: String, values: AnnotationListValues) {
    // Only the horizontal padding follows the values; the vertical padding is a fixed 8dp.
    Text(
        title,
        fontSize = values.headerTextSize,
        modifier = Modifier.padding(horizontal = values.itemPadding, vertical = 8.dp),
    )
}

/** The list's last row: a spinner while annotations load, and how many rows the list holds. */
@Composable
internal fun AnnotationListFooter(
    isLoadingAnnotations: Boolean,
    listSize: Int,
    @ColorInt textColor: Int,
    padding: Dp,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Row(
        modifier = modifier.padding(padding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While loading, the spinner sits left of the count with an 8dp gap; the count is shown
        // either way.
        if (isLoadingAnnotations) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text(
            context.resources.getQuantityString(R.plurals.pspdf__annotations_number, listSize, listSize),
            color = Color(textColor),
        )
    }
}
