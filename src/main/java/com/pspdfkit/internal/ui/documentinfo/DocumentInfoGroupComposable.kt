/*
 * Draws one info group as a padded column: a header row with the group's icon and title, then, for
 * each item that isn't hidden, its title, a spacer and its value. Edits go straight into the
 * items' Compose state (value, pageBinding), which redraws the affected text. Every change is
 * reported through onValueChanged without arguments, so the caller must read the items itself. The
 * floating button only picks its icon from the edit mode and leaves the click to the caller.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoDimensions
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.shouldHideGroup
import com.pspdfkit.internal.documentinfo.shouldHideItem
import com.pspdfkit.internal.documentinfo.updateDocumentInfoGroupWithThemeIcon

/** A group's icon and title over its visible items; editable items take input in edit mode. */
@Composable
internal fun DocumentInfoGroupComposable(
    group: DocumentInfoGroup,
    state: DocumentInfoState,
    context: Context,
    values: DocumentInfoDimensions,
    themeConfiguration: ThemeConfiguration,
    onValueChanged: () -> Unit,
) {
    // Returns before emitting anything, so a hidden group takes no space at all.
    if (group.shouldHideGroup(context, state.isInEditingMode)) return
    // Runs before the header reads group.iconResourceId, and again on every recomposition of this
    // group.
    group.updateDocumentInfoGroupWithThemeIcon(state)
    // One colour serves the icon, the titles and the read-only values; the text fields keep their
    // default colours.
    val textColor = Color(themeConfiguration.color)
    Column(
        Modifier.padding(
            start = values.groupMarginStart,
            end = values.groupMarginEnd,
            top = values.groupMarginTop,
            bottom = values.groupMarginBottom,
        ),
    ) {
        Row(Modifier.padding(bottom = values.groupTitleMarginBottom), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painterResource(group.iconResourceId),
                contentDescription = null,
                tint = textColor,
                modifier = Modifier.padding(start = values.groupIconMarginStart).size(values.groupIconSize),
            )
            Text(group.title, color = textColor, fontSize = values.groupTitleTextSize, modifier = Modifier.padding(start = values.groupContentMarginStart))
        }
        // Hidden items are skipped entirely; if all of them are skipped, only the header is drawn.
        group.items.filterNot { it.shouldHideItem(state) }.forEach { item ->
            Column(Modifier.padding(start = values.groupContentMarginStart, bottom = values.itemSpacing)) {
                Text(item.title, color = textColor, fontSize = values.itemTitleTextSize)
                Spacer(Modifier.height(values.itemTitleAndValueSpacing))
                val editing = state.isInEditingMode && item.editable
                when {
                    // This branch must stay before the generic one: the page binding item is
                    // editable and has an empty value, so it would otherwise get an empty text
                    // field instead of the left/right label.
                    editing && item is PageBindingDocumentInfoItem -> Text(
                        item.getLabelValue(context),
                        color = textColor,
                        fontSize = values.itemValueTextSize,
                        modifier = Modifier.testTag("Document Info ${item.type}").clickable {
                            // Anything but LEFT_EDGE becomes LEFT_EDGE, so an UNKNOWN binding
                            // turns into the left edge on the first tap.
                            item.toggle()
                            onValueChanged()
                        },
                    )
                    // The field shows item.value, which each keystroke overwrites, so
                    // onValueChanged fires once per character typed.
                    editing -> TextField(
                        value = item.value,
                        onValueChange = {
                            item.value = it
                            onValueChanged()
                        },
                        modifier = Modifier.fillMaxWidth().testTag("Document Info ${item.type}"),
                    )
                    else -> Text(item.getLabelValue(context), color = textColor, fontSize = values.itemValueTextSize)
                }
            }
        }
    }
}

/** Toggles edit mode; shows done while editing. */
@Composable
internal fun DocumentInfoFab(modifier: Modifier, state: DocumentInfoState, onClick: () -> Unit) {
    FloatingActionButton(onClick = onClick, modifier = modifier.padding(16.dp).testTag("Document Info Fab")) {
        Icon(
            painterResource(if (state.isInEditingMode) R.drawable.pspdf__ic_done else R.drawable.pspdf__ic_edit),
            contentDescription = null,
        )
    }
}
